/*
 * Draws a numeric PIN pad of fifteen keys on a five-row, three-column grid, with the ten digits
 * shuffled once per instance by getRandomNum. onSizeChanged lays out the key rectangles. onDraw
 * paints them and shows either a prompt or one star per entered digit in the merged top-left area.
 * onTouchEvent maps a finger lift to a key and edits the entered digits, which are held in
 * KEYVALUE with inputCount as their count, capped at keyLen. Key lifts are reported to the
 * OnKeyBoardClickListener set through setOnKeyBoardListener, ending with onEnter on the confirm
 * key or onCancel on the cancel key.
 */
package com.melmerio.page.widget.body.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetricsInt;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.melmerio.trans.api.SystemApi;
import com.melmerio.utils.CommonConvert;

import java.security.SecureRandom;
import java.util.Random;

public class KeyBoardCCB extends View implements IKeyBoard {
    /**
     * Static, so the size set through setWidthHeight is shared by every instance of this view;
     * while both stay 0, onMeasure keeps the size chosen by super.onMeasure.
     */
    private static int BWScreenWidth = 0;
    private static int BWScreenHeight = 0;
    private RectF amountRectFs;
    private float width;
    private float height;
    private int textMsgSize;
    private RectF[] keyRectFs;// 点阵键盘按键位置
    private RectF[] keyIn;// 输入密码位置
    private RectF textRectFs;
    private int white;
    private int gray;
    private int black;
    private Paint p;
    /**
     * 1-based key number from getTouchRect while a touch is handled, 0 when the point is outside
     * every key, and -1 once the touch has ended.
     */
    private int down;
    private int textSize;
    /**
     * Shuffled digits 0 to 9: number[0] goes on key 14 (bottom middle) and number[1..9] on keys 4
     * to 12, so the digit drawn on a key and the digit appended when it is pressed come from the
     * same index.
     */
    private int[] number;
    private OnKeyBoardClickListener mListener;
    private String delBitmapHex = "89504E470D0A1A0A0000000D494844520000003B00000024080600000037A542FD0000000473424954080808087C0864880000086A494441546881D559ED73545719FFFDCEBD3759B24D4836402204024BDE20D94426404B6BEDE2D4D80CEE4E6258A73440B54E6DFBA1FACD0FFE07EA8CE34CBF68A7B54CA95558933A2266889649A5E3387622A394CD4B43584B20A5BC24D94DB2C9EEBDE7F14316061112B2BBA9FAFB78EF39E7797EE73CE739CF0B9125F6EFDFFFB28874027838DBB5561A66A61383C1E07AC3301E1391A7007873A8D38A81994C4A13FD22C983001E21592C221300CE034892D439D5320388884172B58878499602199C6C4B4B8B3B2F2FEF3111791AC03E001AC00D921F00F8A9D63A06C0CEA9E6194044F201D4933C0C60F96443A1509ED6FACB5AEB8324BF945E748EE449A5D4EB53535367E3F1B8CECFCF97DCABBF3CB8DDEE552E97CB129118B960C00F4CB6BDBDBDD4B6ED5D4AA96749EE161117C919006F017807C0B9DEDEDE9995517DF9088542741C278905CB03F08064DBDBDB4B4564B752AA13C0E3008A008C89C85F44E4B8D6FA6F5D5D5D532BA376EEB02459BFDFEF524AED10910E92070008804F49BE07E047A954EAE2891327663390CDF45A2B3DE736D4623FFD7EBFE9F1789A45E430808EF4E7190061C7715E514A7D74E2C489C472853637375BA150C8B55C5D0F1D3A54E0F7FB337E2E8DFBFD686D6D2D72BBDD8D8661BC40F289B4FB9E00704444DE314DF3C37038BC6CA281406093C7E3692519AAA9A9895754544C8F8E8ECE2F3627180CD63634340453A954BBDBED9EABAFAFBF16894416F5F8F5F5F596885400789CA417B8CFC90683C14297CBD5689AE63322D22222E522F23180DF28A58ED9B67D361C0E4F2F97280098A6F928C90E11E9340CE3507171F18EB6B6B6E2FB8DEFE8E8A8B62CEB2900CF8A48A788ECD55A576624FBEE0FCDCDCD16805A920100CF03B0485E05D0A794FAE1F4F4F4A59E9E9E454F62097C5E446A489603F8B6D61A22E2F8FDFE0FFAFAFAE66E0D0A8542462C165B2D22419221003B492600546BAD3703185CAEE0BB4FD6D8B06183D7B2AC43E9C7380FC0B488FC4A6BFDCAE8E8E83F7B7A7A9299F30492C9E4AB247F01603C2DFF80699ACF793C9EE63BEF632C165BE776BB5F24D909A04944E200DED55A1F9B9999399389ECDB8B8742A155F3F3F39B0CC37809400B806211B94EF2886DDBBF4D241223FDFDFDA96C880240341A1DABAAAA3A699AA62322CF935C2F227B01182525256C6B6BFB90E4E7007C95644844B692BC01E07DADF5EB8EE3FC23D3F7DC04803D7BF6AC4AA552B5966505010444A49CE42592EF8AC8F144223194AB80E1FCF9F34997CB35E8F57A138EE31401D847B25A445A482648BE0F6023803600F500AE89C87B24C38944E24FD95C21D3EFF79B4545459B487E05C07701B8017C2A22A7B5D63FB02CEB4A6F6F6F56A67B37FAFBFB535EAFF7E2FCFCFC8F5D2E1701B491AC06F09C883C0A6015C9CD0066019C11915F767777FF2E5BB9A6C7E3D940F299B4A72B223945F26DADF55B939393637D7D7D2B12D487C36107C054201078D534CD49922F92AC04504D52019802F047DBB67F363737F7D75CC854245F02F024800A9236806E113965DBF6E84A11BD037A7474F413A5D44500630084643E000B404244FEAE94FA385757E8BE1194CBE5FA2C3217D6D5D555A79FA2D52242004900A9748A5665184655201058930B61C6B66DDB3E02500C60338012005B48C61CC7192B2F2FBF198D46572411F7FBFDE6AE5DBB4A45E430C9AF036820392B2297D38EAA94E40E0036C91B3E9F6F7CA9A8E94EDC2B8232CACACA662CCB1A2339AB94DA09E021925B4896E4E7E79FF3F97CB39148C4C931573635356D1091EF90FC5AFA6463004E02F8098011925E112901B095642180EB05050597C6C7C71F68F3EF49361A8D6A8FC733EB76BB279552936921EB48AE514AADD75A8F6DDCB83176E1C285ACDFD85B443B3A3A7C4AA903243BB060515701F42AA55E4B2693674DD3BCACB5BE49B292A487E43A00EB0A0B0B276A6A6AA687868696BCC3F7240B00636363B6CFE79B9A9F9FBF6C18C66A926B016C12912D245386614CD5D4D4DC181E1ECE9A703018DCA1940A90DC2F227524AF923C4DF258341A3DD3D7D7375D56563659505070452945001E11D908609352CAAD949AAEABABBB393838B828E1FB9205804824623735354D88C8A88878486E4D936E504A25485E76BBDD37C7C7C7B3725CDBB76FFF9652AA0D4023C91911F9BD52EAEDAEAEAE3FDC32D16834AA070606E2CDCDCDFDB66D970028C3C26BD1A4948A29A52E4522914BCB25FB6FDE381C0E3BD168F4826DDB6F8AC89B0092225208E069A5D4CB5EAFB7B2B5B5352F1BB2002E61212A9A00F06BA5D46B24FF7C8F71FAE8D1A3B35AEB3700BC417218C0747AEECD4C04FF473E3B3E3EAE6B6B6BE3E9E0620E0B776A0D000F80F54AA92B3E9F6F2A1289641455555757C7945257010C90EC564A0D2C962E363434241CC799109111113907E0742291B8303232B268D8B8A819DF89A1A1A1E4962D5B26497E62188687E41A9215003693B46DDB9E6A6C6CBC9909E1E1E1E1C9DADADA2B2447BABBBB072291C8DC62E3239188F87CBEC9783C3E6A9AE6C8ECECECC553A74E2D994BDF8BECA245F27459E661002F0008902C0210D75A1F1191A396659D0B87C3296451175A298442A1558EE33C02E0FB249F041629CB000B8EA2ACACEC5A4141C1044953447690B4006C564AAD1191C1AAAAAAE95C78E95CE381CDF84E44A351BBAEAE6E8A648C0BD5E60A922522E201E0350CE36A4343C3442412C9A67A917364441600060707135555551396655D1791B55868279493DC0A40938C5756565E5BCA697C9658F69DBD1BA15028CF719C7D00BE49722F808700CC88C87111F9F9CCCCCCFF5AFB63B7887CEF56AB66D95DBC969616776161E13E11E9241944BAB105E076632B9D2AFE572122F9246F35B6760259B42C2DCB7A02C0412C34A1FF2F5A961991056E13FE02806F6061E7D6E646CD95C30339A87B616868283E3030707EFBF6EDA522B291E4865C2AB612F817CC27EA370E96B2450000000049454E44AE426082";
    /**
     * Digits entered so far, kept in step with inputCount by every branch of onTouchEvent that
     * changes either one.
     */
    private String KEYVALUE = "";
    /**
     * Subtracted from textSize for the word labels (cancel, confirm, prompt and stars), so a
     * 500-pixel-high view uses 40 for them instead of 50.
     */
    private int textSizeEX = 10;
    private final String KEY_CLEAR = "<";// 上一个
    private final String KEY_DEL = "C";// 删除
    private final String KEY_ENTER = "确认";
    private final String KEY_CANCEL = "取消";
    /**
     * Key indices are 0-based in keyRectFs but 1-based in onDraw, getTouchRect and onTouchEvent.
     */
    private int countBtn = 15;
    private int rows = 5;// 行数
    private int cell = 3;// 列数
    /**
     * Upper bound on stored digits and on the number of stars drawn in the prompt area.
     */
    private int keyLen = 6;// 密码位数
    /**
     * Field initializers run before any constructor body, so the delete-key icon is already
     * converted from delBitmapHex and decoded by BitmapFactory when init and onDraw run.
     */
    private byte[] delBuf = CommonConvert.hexStringToByte(delBitmapHex);
    private Bitmap delBitmap = BitmapFactory.decodeByteArray(delBuf, 0, delBuf.length);
    private boolean isBeep = true;// 是否蜂鸣
    private int inputCount = 0;

    private String amount = "";


    private String dispMsg = "";
    private boolean dispPwdBox = true;
    private boolean dispAmount = true;
    private boolean dispPwdInfo = true;
    private Context gContext = null;
    private int gmin = 0;
    private int gmax = 0;

    /**
     * Each constructor stores the context and calls init, which creates the key array and shuffles
     * the digits; the rectangles themselves are only filled in later by onSizeChanged.
     */
    public KeyBoardCCB(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        gContext = context;
        init();
    }

    public KeyBoardCCB(Context context, AttributeSet attrs) {
        super(context, attrs);
        gContext = context;
        init();
    }

    public KeyBoardCCB(Context context) {
        super(context);
        gContext = context;
        init();
    }

    public int getKeyLen() {
        return keyLen;
    }

    @Override
    public void setKeyLen(int keyLen) {
        // Also changes the cap applied in onTouchEvent; if lowered below inputCount, KEYVALUE is
        // trimmed on the next recorded key lift.
        this.keyLen = keyLen;
        keyIn = new RectF[keyLen];
    }


    public String getDispMsg() {
        return dispMsg;
    }

    @Override
    public void setDispMsg(String dispMsg) {
        this.dispMsg = dispMsg;
    }

    public boolean isDispAmount() {
        return dispAmount;
    }

    @Override
    public void setDispAmount(boolean dispAmount) {
        this.dispAmount = dispAmount;
    }

    public boolean isDispPwdInfo() {
        return dispPwdInfo;
    }

    public void setDispPwdInfo(boolean dispPwdInfo) {
        this.dispPwdInfo = dispPwdInfo;
    }

    public boolean isDispPwdBox() {
        return dispPwdBox;
    }

    @Override
    public void setDispPwdBox(boolean dispPwdBox) {
        this.dispPwdBox = dispPwdBox;
    }

    public String getAmount() {
        return amount;
    }

    @Override
    public void setAmount(String amount) {
        this.amount = amount;
    }

    public boolean isBeep() {
        return isBeep;
    }

    public void setBeep(boolean isBeep) {
        this.isBeep = isBeep;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Either static dimension being nonzero replaces the measured size, so a width set alone
        // yields a measured height of 0.
        if (BWScreenWidth != 0 || BWScreenHeight != 0) {
            setMeasuredDimension(BWScreenWidth, BWScreenHeight);
        }

    }

    public void setWidthHeight(int width, int height) {
        // Writes the static fields read by onMeasure, so it affects every KeyBoardCCB and only
        // takes effect on the next measure pass.
        BWScreenHeight = height;
        BWScreenWidth = width;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        width = w;
        float tempw = width - 100;
        float tempPayWidth = (tempw / keyLen - 10);
        int i;
        int py = 0;
        super.onSizeChanged(w, h, oldw, oldh);
        height = h;
        // Key labels use a tenth of the view height, e.g. 50 for h = 500.
        textSize = h / 10;

        // 前两个按键合并为一个双倍宽度的显示区域
        for (i = 0; i < countBtn; i++) {
            // Keys 0 and 1 both get column 0, row 0 stretched to two cells; i / cell is integer
            // division giving the row. With w = 480 and h = 500 that is (0, 0, 320, 100), while
            // key 2 is (320, 0, 480, 100) and key 4 is (160, 100, 320, 200).
            if (i == 0 || i == 1) {
                keyRectFs[i] = new RectF((0 % cell) * this.width / cell,
                        (0 / cell) * height / rows + py, (0 % cell + 1)
                        * this.width / cell * 2, ((0) / cell + 1)
                        * height / rows + py);
            } else {
                keyRectFs[i] = new RectF((i % cell) * this.width / cell,
                        (i / cell) * height / rows + py, (i % cell + 1)
                        * this.width / cell, ((i) / cell + 1)
                        * height / rows + py);
            }
        }
    }

    private void init() {
        p = new Paint();
        p.setAntiAlias(true);
        p.setTypeface(Typeface.MONOSPACE);
        down = -1;
        keyRectFs = new RectF[countBtn];
        keyIn = new RectF[keyLen];
        white = Color.parseColor("#f8f7fa");
        gray = Color.parseColor("#939393");
        black = Color.parseColor("#000000");
        KEYVALUE = "";
        inputCount = 0;
        // 设置密码键盘随机数
        number = getRandomNum();
    }

    @Override
    public void setVisibility(int visibility) {

        super.setVisibility(visibility);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(white);

        // 键盘
        int keyCount = keyRectFs.length;
        // Walks keys 1 to 15: 1 is a blank cell under the prompt, 2 holds the prompt or stars, 3
        // the delete icon, 4 to 12 and 14 digits, 13 cancel, and 15 confirm, filled blue with
        // white text.
        for (int i = 1; i <= countBtn; i++) {
            if (i == 15){
                p.setStyle(Style.FILL);
                p.setColor(Color.parseColor("#2144f4"));
                canvas.drawRect(keyRectFs[i - 1], p);
            } else {
                p.setStyle(Style.FILL);
                p.setColor(Color.parseColor("#ffffff"));
                canvas.drawRect(keyRectFs[i - 1], p);
            }
            p.setStyle(Style.STROKE);
            p.setColor(Color.parseColor("#939393"));
            canvas.drawRect(keyRectFs[i - 1], p);

            if (i == 15){
                p.setColor(Color.parseColor("#ffffff"));
            }else {
                p.setColor(black);
            }
            // keyCount - 3 is 12 here; i - 3 maps key 4 to number[1] through key 12 to number[9].
            if (i > 3 && i <= keyCount - 3)// 数字键
            {
                drawText(canvas, "" + number[i - 3], keyRectFs[i - 1], textSize);
            }

            // drawBitmap places the icon from the Paint's current font metrics, which at this
            // point come from the smaller text size set while key 2 was drawn.
            if (i == 3){
                drawBitmap(canvas, delBitmap, keyRectFs[i - 1], textSize);
            }

            if (i == keyCount - 2){
                drawText(canvas, KEY_CANCEL, keyRectFs[i - 1], textSize
                        - textSizeEX);
            }
            else if (i == keyCount - 1){
                // 第14个为0值
                drawText(canvas, "" + number[0], keyRectFs[i - 1], textSize);
            }
            else if (i == keyCount - 0){
                // 确认
                drawText(canvas, KEY_ENTER, keyRectFs[i - 1], textSize
                        - textSizeEX);
            }
            else if (i == 2) {// 页面提示信息递增星号

                // One star per entered digit; with inputCount 0, or above keyLen, the prompt text
                // is shown instead.
                if (inputCount > 0 && inputCount <= keyLen) {
                    String str = "";
                    for (int j = 1; j <= inputCount; j++) {
                        str += "*";
                    }

                    drawText(canvas, str, keyRectFs[i - 1], textSize
                            - textSizeEX);
                } else {
                    drawText(canvas, "请输入密码", keyRectFs[i - 1], textSize
                            - textSizeEX);
                }

            }
        }
    }

    /**
     * Centers the text's full height in rf: with top 100, bottom 200, font top -48 and bottom 12,
     * base = 100 + (100 - 12 - 48) / 2 + 48 = 168, so the glyphs span 120 to 180.
     */
    private void drawText(Canvas canvas, String s, RectF rf, int fontSize) {

        p.setTextSize(fontSize);
        p.setTextAlign(Align.CENTER);
        // 计算垂直居中的基线
        FontMetricsInt fontMetrics = p.getFontMetricsInt();
        int base;
        base = (int) (rf.top + (rf.bottom - rf.top - fontMetrics.bottom + fontMetrics.top)
                / 2 - fontMetrics.top);

        // 画出文字
        canvas.drawText(s, rf.centerX(), base, p);

    }

    /**
     * Computes the same baseline as drawText, then sets the bitmap's bottom edge on that baseline
     * and centers it horizontally.
     */
    private void drawBitmap(Canvas canvas, Bitmap bitmap, RectF rf, int fontSize) {
        int width;
        int height;

        height = bitmap.getHeight();
        width = bitmap.getWidth();
        // 以文字基线为参照放置图片
        FontMetricsInt fontMetrics = p.getFontMetricsInt();
        int base;
        base = (int) (rf.top + (rf.bottom - rf.top - fontMetrics.bottom + fontMetrics.top)
                / 2 - fontMetrics.top);

        canvas.drawBitmap(bitmap, rf.centerX() - width / 2, base - height, p);
    }

    private int getTouchRect(float x, float y) {
        // 判断落点在哪个键

        for (int i = 0; i < keyRectFs.length; i++) {
            // Strict comparisons, so a point exactly on a shared edge matches neither key and may
            // return 0. Keys 0 and 1 share one rectangle and the loop returns on the first hit, so
            // the merged area always reports 1.
            if (x > keyRectFs[i].left && y < keyRectFs[i].bottom
                    && x < keyRectFs[i].right && y > keyRectFs[i].top) {
                return (i + 1);
            }

        }
        return 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        // ACTION_DOWN 按下
        // ACTION_UP 提起
        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            // A press only records the key and redraws; input is taken from the lift position
            // below, so sliding onto another key counts the key where the finger lifts.
            down = getTouchRect(x, y);
            invalidate();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            down = getTouchRect(x, y);
            if (down != 0) {

                String s = "";

                // The beep sounds for any lift on a key, even when no listener is set and nothing
                // is recorded.
                if (isBeep) {
                    SystemApi.Beef_Api(0, 100);
                }

				// Without a listener no key changes KEYVALUE or inputCount.
				if (mListener != null){
					// down 1, the merged prompt area, matches none of these branches but still
					// reaches onKeyBoardClick below.
					if (down >= 4 && down <= keyRectFs.length - 3)// 数字键
					{
						s = "" + number[down - 3];
						inputCount++;
						KEYVALUE += s;
						// onKeyClick gets the count before the cap below, so a seventh digit with
						// keyLen 6 reports 7.
						mListener.onKeyClick(inputCount);
					}else if (down == 3)// 清除
					{
						// 删除
                        if (inputCount > 0) {
                            inputCount--;
                            KEYVALUE = KEYVALUE.substring(0,
                                    KEYVALUE.length() - 1);
                        } else {
                            inputCount = 0;
                            KEYVALUE = "";
                        }

                        mListener.onKeyClick(inputCount);
                    } else if (down == keyRectFs.length - 1)// 第14个为0值
                    {
                        s = "" + number[0];
                        inputCount++;
                        KEYVALUE += s;
                        mListener.onKeyClick(inputCount);
                    } else if (down == keyRectFs.length - 2)// 退出
                    {// 退出
                        inputCount = 0;
                        KEYVALUE = "";
                        mListener.onCancel();
                    }
                    // With keyLen 6 and six digits stored, a seventh digit is appended above and
                    // cut off here, leaving the first six.
                    if (inputCount > keyLen) {
                        inputCount = keyLen;
                        KEYVALUE = KEYVALUE.substring(0, keyLen);
                    }
                    // 动态输出最新一次的输入值
                    mListener.onKeyBoardClick(this, KEYVALUE);

                    // Confirm calls release to clear the amount state, passes the full entry to
                    // onEnter, and only then empties KEYVALUE, so the next entry starts fresh.
                    if (down == keyRectFs.length - 0)// 确认
                    {
                        inputCount = 0;
                        release();
                        mListener.onEnter(KEYVALUE);
                        KEYVALUE = "";
                    }
                }

            }

            down = -1;
            invalidate();
        }
        return true;// 返回true以继续接收后续的触摸事件
    }

    @Override
    public void enter() {
        // Reports the current entry without the reset, release call or onKeyBoardClick that the
        // confirm key performs.
        mListener.onEnter(KEYVALUE);
    }




    @Override
    public void setOnKeyBoardListener(OnKeyBoardClickListener Listener) {
        mListener = Listener;
    }

    // 获取密码键盘随机数
    private int[] getRandomNum() {
        // Redraws until every slot holds a different digit, so each layout is a full permutation
        // of 0 to 9.
        Random random = new SecureRandom();
        int[] digits = new int[10];
        boolean isNew = false;// 记录是否已在指定数组中
        boolean needDigit = false;// 循环还是继续读
        boolean zeroFirst = true;// 第一次读0,保存起来,不保存第二个0
        for (int i = 0; i < 10; i++) {
            needDigit = true;
            while (needDigit) {
                int x = random.nextInt(10);// 读取0~9之间的随机数
                // A first 0 needs no store: the slot already holds the default 0, and the scan
                // below also meets a 0 and leaves isNew false. Any later 0 matches a zero slot and
                // is redrawn.
                if (x == 0 && zeroFirst) {
                    // 数组默认值为0,当前位置即保留0
                    zeroFirst = false;
                    needDigit = false;
                }
                // isNew is reassigned on every pass over all ten entries, so no value from an earlier
                // draw carries over.
                for (int y : digits) {
                    if (x != y) {
                        isNew = true;
                    } else {
                        isNew = false;
                        break;
                    }
                }
                // Only a nonzero digit not yet placed is stored; e.g. draws 3, 0, 3, 7 put 3 in
                // slot 0, leave 0 in slot 1, reject the second 3, and put 7 in slot 2.
                if (isNew) {
                    digits[i] = x;
                    needDigit = false;
                }
            }
        }
        return digits;
    }

    private void release() {
        // Called from onTouchEvent only for the confirm key, just before onEnter.
        dispAmount = false;

        amount = "";
    }

}

// Stand-in for the SDK's PIN keypad contract that KeyBoardCCB implements.
package com.melmerio.page.widget.body.custom;

public interface IKeyBoard {
    void setKeyLen(int keyLen);

    void setDispMsg(String msg);

    void setDispAmount(boolean disp);

    void setDispPwdBox(boolean disp);

    void setAmount(String amount);

    void enter();

    void setOnKeyBoardListener(OnKeyBoardClickListener listener);
}

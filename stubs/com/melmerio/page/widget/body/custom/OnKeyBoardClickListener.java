// Stand-in for the SDK's PIN keypad listener: digit count, cancel, the value after each key, and the value on enter.
package com.melmerio.page.widget.body.custom;

public interface OnKeyBoardClickListener {
    void onKeyClick(int count);

    void onCancel();

    void onKeyBoardClick(IKeyBoard keyBoard, String value);

    void onEnter(String value);
}

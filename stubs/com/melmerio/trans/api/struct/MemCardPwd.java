// Stand-in for the SDK's memory-card password request: 0 read the retry count, 1 verify, 2 change; old and new password.
package com.melmerio.trans.api.struct;

public class MemCardPwd {
    private final int checkOrModify;
    private final byte[] oldPwd, newPwd;

    public MemCardPwd(int checkOrModify, byte[] oldPwd, byte[] newPwd) {
        this.checkOrModify = checkOrModify;
        this.oldPwd = oldPwd;
        this.newPwd = newPwd;
    }

    public int getCheckOrModify() {
        return checkOrModify;
    }

    public byte[] getOldPwd() {
        return oldPwd;
    }

    public byte[] getNewPwd() {
        return newPwd;
    }
}

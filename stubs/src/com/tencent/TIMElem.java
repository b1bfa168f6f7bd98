// Stand-in for Tencent IM SDK 2.x (com.tencent, imsdk.jar from Tencent, not on Maven): one element (part) of a message; a plain data holder.
package com.tencent;

public class TIMElem {

    protected TIMElemType type = TIMElemType.Invalid;

    public TIMElemType getType() {
        return type;
    }
}

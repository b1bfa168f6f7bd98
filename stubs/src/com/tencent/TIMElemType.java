// Stand-in for Tencent IM SDK 2.x (com.tencent, imsdk.jar from Tencent, not on Maven): kind of message element.
package com.tencent;

public enum TIMElemType {
    Invalid,
    Text,
    Image,
    Sound,
    Custom,
    File,
    GroupTips,
    Face,
    Location,
    GroupSystem,
    SNSTips,
    ProfileTips,
    Video
}

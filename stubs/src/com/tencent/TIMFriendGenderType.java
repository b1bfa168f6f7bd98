// Stand-in for Tencent IM SDK 2.x (com.tencent, imsdk.jar from Tencent, not on Maven): gender in a user profile.
package com.tencent;

public enum TIMFriendGenderType {
    Unknow,
    Male,
    Female
}

/*
 * Holds three integer bonus values and makes them Parcelable so they can be passed in an Intent or
 * Bundle. The parcel constructor reads the fields back in the same order that writeToParcel writes
 * them.
 */
package com.norvevex.haloha.bean

import android.os.Parcel
import android.os.Parcelable

//奖励规则
class CoinBonus() : Parcelable {

    //随机奖励
    var random = 0
    //连续奖励
    var continuous_use = 0
    //一定次数后奖励
    var works_accumulated = 0

    /**
     * The read order must match the order in writeToParcel (random, continuous_use,
     * works_accumulated), or the values land in the wrong fields.
     */
    constructor(parcel: Parcel) : this() {
        random = parcel.readInt()
        continuous_use = parcel.readInt()
        works_accumulated = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(random)
        parcel.writeInt(continuous_use)
        parcel.writeInt(works_accumulated)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CoinBonus> {
        override fun createFromParcel(parcel: Parcel): CoinBonus {
            return CoinBonus(parcel)
        }

        override fun newArray(size: Int): Array<CoinBonus?> {
            return arrayOfNulls(size)
        }
    }


}

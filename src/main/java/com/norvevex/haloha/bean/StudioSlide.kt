package com.norvevex.haloha.bean

import android.os.Parcelable
import java.util.ArrayList
import kotlinx.android.parcel.Parcelize

//Studio slides
@Parcelize
class StudioSlide(var wid : String?,
                  var wdesc : String?,
                  var workTpye : String?,
                  var imgs : ArrayList<Image>?):Parcelable{
}

// Stand-in for PhotoDraweeView (me.relex:photodraweeview 1.1.3, not on Maven Central): hears a single tap
// on the photo, with x and y as fractions (0..1) of the shown image's width and height.
package me.relex.photodraweeview;

import android.view.View;

public interface OnPhotoTapListener {
    void onPhotoTap(View view, float x, float y);
}

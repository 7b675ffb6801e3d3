/*
 * Runtime-retained annotation giving a holder class's row layout resource, read by the adapter's
 * inflate helper; defaults to 0.
 */
package com.mivevik.dearcar.widget.recyclerview;

import android.support.annotation.LayoutRes;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Annotation @ItemLayout(R.layout.yourLayout) in ObservableViewHolder subclasses
 */

@Retention(RetentionPolicy.RUNTIME)
public @interface ItemLayout {
    @LayoutRes int value() default 0;
}

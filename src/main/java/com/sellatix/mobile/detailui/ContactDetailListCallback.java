/*
 * Marker interface that adds nothing to DetailListCallback and is deprecated.
 */
package com.sellatix.mobile.detailui;

@Deprecated
public interface ContactDetailListCallback extends DetailListCallback {

}

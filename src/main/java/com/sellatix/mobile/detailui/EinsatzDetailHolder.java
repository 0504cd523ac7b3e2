package com.sellatix.mobile.detailui;

/**
 * Through the holder, the structure of the UI can be persisted for reuse
 * after the item has already been created.
 *
 */

public abstract class EinsatzDetailHolder {}

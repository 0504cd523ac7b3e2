/*
 * Base for one row of a detail list: it keeps the row's layout resource, text, optional hint and
 * clickability, and passes clicks on to an optional OnClickHandler. Subclasses implement
 * generateHolder to bind the inflated view and store the result with setHolder, which hasHolder
 * then reports. A handler is given either directly or as a numeric ID, which setOnClickHandler
 * turns into a phone, e-mail, location or calendar handler built from the row's text. A
 * special-behaviour code, unset by default, lets callers mark rows for extra treatment.
 */
package com.sellatix.mobile.detailui;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.sellatix.mobile.data.EinsatzDetailModel;

/**
 * Abstrakte Basisklasse für ein Item einer Detailliste.
 */

public abstract class DetailItem {

    /**
     * Marker for no special behaviour. hasSpecialBehaviour compares against this value, so no real
     * behaviour code may use it.
     */
    public static final int NO_SPECIAL_BEHAVIOUR = -1;
    public static final int SPECIAL_BEHAVIOUR_PERSONAL_ITEM = 0;

    private final String text;
    private final String hint;
    private final int specialBehaviour;
    private final int ressourceId;
    /**
     * Not final because setClickable may change it after construction, and it does not depend on
     * whether a handler exists.
     */
    private boolean clickable;
    private EinsatzDetailHolder holder;
    private OnClickHandler onClickHandler = null;
    /**
     * Hier können weitere Infos abgelegt werden, welche nicht direkt im Holder-Objekt stehen,
     * zB. Resourcen ID f case switching.
     */
    private Object additionalInfos;


    public DetailItem(int ressourceId, String text, boolean clickable) {
        this.ressourceId = ressourceId;
        this.text = text;
        this.hint = null;
        this.clickable = clickable;
        this.specialBehaviour = NO_SPECIAL_BEHAVIOUR;

    }


    public DetailItem(int ressourceId, String text, String hint, boolean clickable) {
        this.ressourceId = ressourceId;
        this.text = text;
        this.hint = hint;
        this.clickable = clickable;
        this.specialBehaviour = NO_SPECIAL_BEHAVIOUR;
    }

    // DetailItem mit Hint UND ID für den onClickHandler
    public DetailItem(int ressourceId, String text, String hint, int onClickHandlerID) {
        // The row is marked clickable even when the ID maps to no handler, so an unknown ID gives
        // a clickable row whose clicks do nothing.
        this.ressourceId = ressourceId;
        this.text = text;
        this.hint = hint;
        this.clickable = true;

        // This call must come after the text assignment, because the handlers are built from the
        // text and would otherwise receive null.
        setOnClickHandler(onClickHandlerID);
        this.specialBehaviour = NO_SPECIAL_BEHAVIOUR;

    }

    public DetailItem(int ressourceId, String text, int onClickHandlerID) {
        this.ressourceId = ressourceId;
        this.text = text;
        this.hint = null;
        this.clickable = true;

        setOnClickHandler(onClickHandlerID);
        this.specialBehaviour = NO_SPECIAL_BEHAVIOUR;

    }

    public DetailItem(int ressourceId, String text, String hint, OnClickHandler onClickHandler) {
        this.ressourceId = ressourceId;
        this.text = text;
        this.hint = hint;
        this.clickable = true;
        this.onClickHandler = onClickHandler;
        this.specialBehaviour = NO_SPECIAL_BEHAVIOUR;

    }

    public DetailItem(int ressourceId, String text, OnClickHandler onClickHandler) {
        this.ressourceId = ressourceId;
        this.text = text;
        this.hint = null;
        this.clickable = true;
        this.onClickHandler = onClickHandler;
        this.specialBehaviour = NO_SPECIAL_BEHAVIOUR;

    }

    /**
     * This is the only constructor that sets a behaviour code; every other one leaves
     * NO_SPECIAL_BEHAVIOUR.
     */
    public DetailItem(int ressourceId, String text, OnClickHandler onClickHandler, int specialBehaviour) {
        this.ressourceId = ressourceId;
        this.text = text;
        this.hint = null;
        this.clickable = true;
        this.onClickHandler = onClickHandler;
        this.specialBehaviour = specialBehaviour;

    }

    /**
     * Maps handler IDs to handlers built from the row text: 1 is phone number, 2 is e-mail, 3 is
     * location and 6 is calendar. Any other ID, for example 4, leaves no handler. The calendar
     * handler takes no text and reads its values from the model when clicked.
     */
    private void setOnClickHandler(int onClickHandlerID) {
        switch (onClickHandlerID) {
            case 1:
                this.onClickHandler = new TelNumberOnClickHandler(text);
                break;
            case 6:
                this.onClickHandler = new CalendarOnClickHandler();
                break;
            case 2:
                this.onClickHandler = new EMailOnClickHandler(getText());
                break;
            case 3:
                this.onClickHandler = new LocationOnClickHandler(getText());
                break;
            default:
                this.onClickHandler = null;
                break;
        }
    }

    public int getRessourceId() {
        return ressourceId;
    }

    public abstract void generateHolder(View v);

    public void setHolder(EinsatzDetailHolder holder) {
        this.holder = holder;
    }

    public EinsatzDetailHolder getHolder() {
        return holder;
    }

    public String getText() {
        return text;
    }

    public String getHint() {
        return hint;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public boolean isClickable() {
        return clickable;
    }

    public Object getAdditionalInfos() {
        return additionalInfos;
    }

    public void setAdditionalInfos(Object additionalInfos) {
        this.additionalInfos = additionalInfos;
    }

    /**
     * Clicks on rows without a handler are ignored, so a clickable row can still do nothing.
     */
    public void onClick(Activity activity, AdapterView parent, View view, int position, long id, EinsatzDetailModel einsatzDetailModel) {
        if (onClickHandler != null) {
            onClickHandler.onClick(activity, parent, view, position, id, einsatzDetailModel);
        }
    }

    /**
     * Stays false until a subclass's generateHolder has called setHolder.
     */
    public boolean hasHolder() {
        return (getHolder() != null);
    }

    public boolean hasSpecialBehaviour() {
        return this.specialBehaviour != NO_SPECIAL_BEHAVIOUR;
    }

    public int getSpecialBehaviour() {
        return specialBehaviour;
    }

}

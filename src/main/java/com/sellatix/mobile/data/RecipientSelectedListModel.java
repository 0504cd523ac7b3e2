/*
 * Collects the recipients the user picked in a HashSet, so adding a recipient whose user id is
 * already present leaves the set unchanged, because RecipientModel equality goes by user id. The
 * set can be read as a fresh list, counted, or turned into the "empf" request parameter.
 */
package com.sellatix.mobile.data;

import com.sellatix.mobile.util.KeyValuePair;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Modell für alle vom Benutzer selektierten Empfänger von SMS/E-Mail-Nachrichten.
 *
 */
public class RecipientSelectedListModel implements Serializable {

    private static final long serialVersionUID = 8397897720247601932L;

    private Set<RecipientModel> mRecipients;

    public RecipientSelectedListModel() {
        mRecipients = new HashSet<RecipientModel>();
    }

    public void add(final RecipientModel e) {
        mRecipients.add(e);
    }

    public void addAll(final List<RecipientModel> c) {
        mRecipients.addAll(c);
    }

    public void remove(final RecipientModel o) {
        mRecipients.remove(o);
    }

    public List<RecipientModel> getList() {
        // Returns a new list on each call, so changes to it don't affect the set; its order
        // follows HashSet iteration and is not fixed.
        return new ArrayList<RecipientModel>(mRecipients);
    }

    public int size() {
        return mRecipients.size();
    }

    /**
     * Baut eine Komma-getrennte Liste der Empfänger-IDs (nicht Namen).
     *
     * @return das Parameter-Paar "empf" mit der Komma-getrennten Liste
     */
    public KeyValuePair getParam() {
        boolean first = true;
        StringBuilder result = new StringBuilder();
        // Recipients with user ids "12" and "34" give "12,34", in set iteration order; an empty
        // set gives an empty value.
        for (RecipientModel model : mRecipients) {
            if (first) {
                first = false;
            } else {
                result.append(",");
            }

            result.append(model.getContactModel().getUserId());
        }

        return new KeyValuePair("empf", result.toString());
    }

    @Override
    public String toString() {
        // For example, three recipients give "3 Empfänger gewählt".
        return size() == 0 ? "Empfänger wählen" : String.valueOf(size()) + " Empfänger gewählt";
    }
}

/*
 * Represents one recipient of an SMS or e-mail. The constructor fills a ContactModel with the user
 * id and names and turns the server's dispatch code into a VersandTyp; toString(MessageType) on
 * that type gives the reason text for recipients who can't be reached. loadContactData later
 * replaces the partial contact with the full record from a ContactDataSource, at most once per
 * instance. Equality and hashing depend only on the contact's user id, which is what lets
 * RecipientSelectedListModel's set hold each user once.
 */
package com.sellatix.mobile.data;

import com.sellatix.mobile.nachrichten.NachrichtenModul.MessageType;
import com.sellatix.mobile.storage.ContactDataSource;
import com.sellatix.mobile.tools.DataTools;

import java.io.Serializable;
import java.sql.SQLException;

/**
 * Modell für einen Empfänger von SMS/E-Mail-Nachrichten.
 *
 */
public class RecipientModel implements Serializable {

    private static final long serialVersionUID = -3489324274662035287L;
    /**
     * Holds only the user id and names until loadContactData swaps in the queried record.
     */
    private ContactModel mContactModel = new ContactModel();

    public static enum VersandTyp {
        KEIN_HANDY, KEINE_EMAIL, BLOCK_ANLASS, FEHLER_ADRESSE, JA;

        /**
         * Stored on the enum constant itself, which every recipient with the same VersandTyp
         * shares, so it holds the type from the latest create call for that constant.
         */
        private MessageType mMessageType;

        /**
         * Maps server codes to constants by exact, case-sensitive comparison; both "fehler_adr"
         * and "fehler_nr" give FEHLER_ADRESSE. A null, empty or unknown code throws
         * IllegalArgumentException, so the RecipientModel constructor fails for it as well.
         */
        public static VersandTyp create(final String typ, final MessageType sms) {
            if (typ == null) {
                throw new IllegalArgumentException("VersandTyp ist null.");
            }
            if (typ.isEmpty()) {
                throw new IllegalArgumentException("Kein VersandTyp angegeben.");
            }

            VersandTyp res;
            if (typ.equals("kein_handy")) {
                res = KEIN_HANDY;
                res.setMessageType(sms);
            } else if (typ.equals("keine_email")) {
                res = KEINE_EMAIL;
                res.setMessageType(sms);
            } else if (typ.equals("fehler_adr") || typ.equals("fehler_nr")) {
                res = FEHLER_ADRESSE;
                res.setMessageType(sms);
            } else if (typ.equals("block_anlass")) {
                res = BLOCK_ANLASS;
                res.setMessageType(sms);
            } else if (typ.equals("ja")) {
                res = JA;
                res.setMessageType(sms);
            } else {
                throw new IllegalArgumentException("VersandTyp unbekannt: " + typ + ".");
            }

            return res;
        }

        private void setMessageType(MessageType sms) {
            mMessageType = sms;
        }

        /**
         * JA has no display text, so it reaches the default branch and throws. BLOCK_ANLASS and
         * FEHLER_ADRESSE word it for the given message type, the recipient's own, since the
         * constants are shared by all recipients.
         */
        public String toString(MessageType messageType) {
            String s = "";

            switch (this) {
                case KEIN_HANDY:
                    s = "Keine Handy-Nr hinterlegt";
                    break;
                case KEINE_EMAIL:
                    s = "Keine E-Mail-Adresse hinterlegt";
                    break;
                case BLOCK_ANLASS:
                    s = messageType.equals(MessageType.SMS) ? "wünscht zu diesem Anlass keine SMS"
                            : "wünscht zu diesem Anlass keine E-Mail.";
                    break;
                case FEHLER_ADRESSE:
                    s = messageType.equals(MessageType.SMS) ? "Kein Versand an hinterlegte Handy-Nr möglich"
                            : "Kein Versand an hinterlegte E-Mail möglich";
                    break;
                default:
                    throw new IllegalArgumentException("VersandTyp unbekannt: " + name() + ".");
            }

            return s;
        }
    }

    private final MessageType mMessageType;

    private VersandTyp mVersandTyp;

    /**
     * Makes loadContactData query the data source only on its first call; setContactModel does not
     * reset it.
     */
    private boolean mContactModelAlreadyLoaded;

    public RecipientModel(final MessageType type, final String userId,
            final String name, final String vorname, final String versandTyp) {
        mContactModel.setUserId(userId);
        mContactModel.setName(name);
        mContactModel.setVorname(vorname);
        mMessageType = type;
        setVersandTyp(VersandTyp.create(versandTyp, mMessageType));
    }

    public void loadContactData(final ContactDataSource contactDataSource) throws SQLException {
        if (!mContactModelAlreadyLoaded) {
            // The user id of the current partial model is the lookup key, and the result replaces
            // the whole model, including the names set by the constructor.
            mContactModel = contactDataSource.queryForUserId(mContactModel.getUserId());
            mContactModelAlreadyLoaded = true;
        }
    }

    /**
     * @return the contactModel
     */
    public ContactModel getContactModel() {
        return mContactModel;
    }

    /**
     * @param contactModel the contactModel to set
     */
    public void setContactModel(final ContactModel contactModel) {
        mContactModel = contactModel;
    }

    /**
     * @return the versandTyp
     */
    public VersandTyp getVersandTyp() {
        return mVersandTyp;
    }

    /**
     * @param versandTyp the versandTyp to set
     */
    public void setVersandTyp(final VersandTyp versandTyp) {
        mVersandTyp = versandTyp;
    }

    public MessageType getMessageType() {
        return mMessageType;
    }

    @Override
    public String toString() {
        // Builds the display name from the contact's surname and first name.
        return DataTools.formatDisplayName(mContactModel.getName(), mContactModel.getVorname());
    }

    /**
     * Hashes the user id so it agrees with equals, keeping HashSet-based collections consistent.
     */
    @Override
    public int hashCode() {
        return getContactModel().getUserId().hashCode();
    }

    @Override
    public boolean equals(final Object o) {
        return o instanceof RecipientModel ? ((RecipientModel) o).getContactModel().getUserId()
                .equals(getContactModel().getUserId()) : super.equals(o);
    }
}

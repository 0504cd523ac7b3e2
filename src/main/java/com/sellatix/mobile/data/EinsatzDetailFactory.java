/*
 * Creates an empty EinsatzDetailModel with its type set to DIENST or TERMIN. Any other EinsatzTyp
 * throws IllegalArgumentException, and a null typ fails in the switch.
 */
package com.sellatix.mobile.data;

import com.sellatix.mobile.data.types.EinsatzTyp;

public class EinsatzDetailFactory {
    public static EinsatzDetailModel createEinsatzDetailModel(EinsatzTyp typ) {
        EinsatzDetailModel ed = new EinsatzDetailModel();
        switch(typ) {
        	case DIENST:
        		ed.setType(EinsatzTyp.DIENST);
        		break;
        	case TERMIN:
        		ed.setType(EinsatzTyp.TERMIN);
        		break;
        	default:
        		throw new IllegalArgumentException("Bei dem Buchstaben handelt es sich um keinen erlaubten Einsatz-Typ");
        }
        return ed;
    }
}

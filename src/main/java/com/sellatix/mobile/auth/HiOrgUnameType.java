/*
 * Splits a combined login name at its last "@" into a user part and an organisation part, and
 * joins them back with toString. syntaxOK checks that both parts are present and that the
 * organisation part is at most four characters long. The static compareTo orders system accounts
 * by organisation first and then by user, parsing each account name on the spot.
 */
package com.sellatix.mobile.auth;

import android.accounts.Account;

public class HiOrgUnameType {
    private final String user;
    private final String orga;

    /**
     * Divider used both to split names and to join them in toString; split reads it as a regex,
     * and "@" has no special meaning there.
     */
    public static String USER_ACCOUNT_DIVIDER = "@";

    public HiOrgUnameType(String user, String orga) {
        this.user = user;
        this.orga = orga;
    }

    public HiOrgUnameType(String name) {
        /* Beispiel: user.name@org -> orga: "org", user: "user.name"
        Ausnahme: a@b@db -> orga: "db", user: "a@b" */

        if (name != null && name.contains(USER_ACCOUNT_DIVIDER)) {

            // Limit -1 keeps trailing empty parts, so "x@" gives ["x", ""], which yields user "x"
            // and an empty orga that syntaxOK rejects.
            String[] parts = name.split(USER_ACCOUNT_DIVIDER, -1);

            int length = parts.length;

            String modUser = parts[0];
            for(int i = 1; i < length-1; i++) {
                modUser += USER_ACCOUNT_DIVIDER + parts[i];
            }

            this.user = modUser;
            this.orga = parts[length-1];

        } else {
            // Names without the divider, or null names, give two empty parts, so syntaxOK returns
            // false.
            this.user = "";
            this.orga = "";
        }
    }

    public String getUser() {
        return user;
    }

    public String getOrga() {
        return orga;
    }

    public boolean syntaxOK() {
        return user != null && orga != null &&
                !user.isEmpty() && !orga.isEmpty() && orga.length() <= 4;
    }

    @Override
    public String toString() {
        return user + USER_ACCOUNT_DIVIDER + orga;
    }

    @Override
    public boolean equals(Object o) {
        // An Account equals this value when its name equals user + "@" + orga. Any other object
        // falls back to identity.
        if (o instanceof Account) {
            return this.toString().equals(((Account) o).name);
        } else {
            return super.equals(o);
        }
    }

    public static int compareTo(Account leftAcc, Account rightAcc) {

        HiOrgUnameType left = new HiOrgUnameType(leftAcc.name);
        HiOrgUnameType right = new HiOrgUnameType(rightAcc.name);

        // Orga decides first. "b@x" sorts before "a@y" because "x" < "y". The user part only
        // breaks ties.
        int accCompare = left.getOrga().compareTo(right.getOrga());
        if (accCompare == 0) {
            accCompare = left.getUser().compareTo(right.getUser());
        }
        return accCompare;
    }
}

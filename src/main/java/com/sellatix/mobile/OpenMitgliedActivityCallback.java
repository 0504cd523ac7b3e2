package com.sellatix.mobile;

/**
 * Implemented by activities hosting PersonalListFragment, which checks for it in onAttach.
 */
public interface OpenMitgliedActivityCallback {
    
    /**
     * Callback for opening the details of a selected person
     * @param userId The user-id of the selected person
     */
    public void openMitgliedActivity(String userId);

}

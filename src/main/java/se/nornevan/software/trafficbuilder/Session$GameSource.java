/*
 * Ties each game source to a string key returned by getDownloadUrlKey; Session fixes GOOGLE_PLAY
 * as its build's source.
 */
package se.nornevan.software.trafficbuilder;

public enum Session$GameSource {

    NORNEVAN("aa_update_link_src"),
    GOOGLE_PLAY("aa_update_link_google"),
    AMAZON("aa_update_link_amazon");


    public String getDownloadUrlKey() {
        return mDownloadUrlKey;
    }

    Session$GameSource(String downloadUrlKey) {
        mDownloadUrlKey = downloadUrlKey;
    }

    private String mDownloadUrlKey;

}

/*
 * Holds a photo's name, path and size exactly as set, with no checks or conversion.
 */
package com.fenlerix.android.bean;

public class PhotoPicMessage {
    private String photo_name;
    private String photo_path;
    /**
     * Defaults to 0 until SetPhotoSize is called.
     */
    private long photo_size;

    public void SetPhotoName(String photoname) {
        photo_name = photoname;
    }

    public void SetPhotoPath(String photopath) {
        photo_path = photopath;
    }

    public void SetPhotoSize(long photosize) {
        photo_size = photosize;
    }

    public String GetPhotoName() {
        return photo_name;
    }

    public String GetPhotoPath() {
        return photo_path;
    }

    public long GetPhotoSize() {
        return photo_size;
    }


}

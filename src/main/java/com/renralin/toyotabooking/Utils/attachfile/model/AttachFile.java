package com.renralin.toyotabooking.Utils.attachfile.model;

/**
 * One entry of an attachment list: id is the adapter's view type (1 = add slot, 2 = image), path the
 * local file or server URL of the picture, evidanceId the seq the server gave the stored picture.
 */
public class AttachFile {

    private int id;
    private String path;
    private String evidanceId;
    private String name;

    public AttachFile(int id, String path, String evidanceId, String name) {
        this.id = id;
        this.path = path;
        this.evidanceId = evidanceId;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public String getEvidanceId() {
        return evidanceId;
    }
}

/*
 * A photo's file path paired with its comment, with no setters. It is Serializable so it can
 * travel in an Intent or Bundle; the start-job step makes it with an empty comment.
 */
package au.jallemex.app.models;

import java.io.Serializable;

/**
 * One photo taken on a screen, with its comment.
 */
public class ImageRequestObject implements Serializable {
    private String imagePath;
    private String comment;

    public ImageRequestObject(String imagePath, String comment) {
        this.imagePath = imagePath;
        this.comment = comment;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getComment() {
        return comment;
    }
}

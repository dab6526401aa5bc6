/* Stand-in for simple-fb's Photo entity: an image file and its caption. */
package com.sromku.simple.fb.entities;

import java.io.File;

public class Photo {
    private File image;
    private String name;

    public File getImage() { return image; }

    public String getName() { return name; }

    public static class Builder {
        private final Photo photo = new Photo();

        public Builder setImage(File image) { photo.image = image; return this; }

        public Builder setName(String name) { photo.name = name; return this; }

        public Photo build() { return photo; }
    }
}

/*
 * Serializable record that pairs a byte feature with a title, an image path, a selection flag and
 * an id.
 */
package com.fendazo.boardroom.bean;

import java.io.Serializable;

public class FeatureInfo implements Serializable {
    public String title;
    public byte[] feature;
    public String imgFilePath;
    public boolean isSelected=false;
    public int id;
}

/*
 * Holds a video's name, URL and timelong, all kept as strings.
 */
package com.teltedor.measure.bean;

import java.io.Serializable;

public class VideoUrlModel implements Serializable {
    public String timelong;
    public String url;
    public String name;
}

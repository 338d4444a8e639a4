/*
 * Five lists of id, title and picture items, with @Keep stopping code shrinkers from removing or
 * renaming these classes and fields.
 */
package com.xj.psplay.ui.mode.entity;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.List;

@Keep
public class Ps5OpenDocEntity {
    public List<DTO> hometip;
    public List<DTO> ip;
    public List<DTO> open;
    public List<DTO> login;
    public List<DTO> register;

    @Keep
    public static class DTO implements Serializable {
        public int id;
        public String title;
        public String pic;
    }
}

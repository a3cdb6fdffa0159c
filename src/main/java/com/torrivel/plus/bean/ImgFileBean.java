/*
 * Plain holder for an image file's name, source path, type and thumbnail path.
 */
package com.torrivel.plus.bean;

public class ImgFileBean {

    public String fileName;

    public String fileSrc;

    public String fileType;

    public String thumb_fileSrc;

}

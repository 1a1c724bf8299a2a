/*
 * A plain holder with no serialized names, filled only through its setters. ftTitle and ftFont can
 * be set but have no getters here, while the other five fields have both.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex.home_screen;

import com.obvomex.ObvoMex.api.model.response.Response;

/**
 * The look of the feed-topic boxes on the home screen, copied from the featured feeds answer.
 */
public class FTThemeBean extends Response {

    /**
     * Fields start null or false and keep that value until a setter runs, so an unset theme reads
     * as null strings and false flags.
     */
    private String ftTitle;
    private String ftFont;
    private String ftBoxFill;
    private String ftBoxBorder;
    /**
     * Read through isFtApplyTexture and false until set.
     */
    private boolean ftApplyTexture;
    private String ft_box_bg_image;
    /**
     * This is a boolean, not a colour string like ftBoxBorder.
     */
    private boolean ft_box_outline_color;

    public void setFtTitle(String ftTitle) {
        this.ftTitle = ftTitle;
    }

    public void setFtFont(String ftFont) {
        this.ftFont = ftFont;
    }

    public String getFtBoxFill() {
        return ftBoxFill;
    }

    public void setFtBoxFill(String ftBoxFill) {
        this.ftBoxFill = ftBoxFill;
    }

    public String getFtBoxBorder() {
        return ftBoxBorder;
    }

    public void setFtBoxBorder(String ftBoxBorder) {
        this.ftBoxBorder = ftBoxBorder;
    }

    public boolean isFtApplyTexture() {
        return ftApplyTexture;
    }

    public void setFtApplyTexture(boolean ftApplyTexture) {
        this.ftApplyTexture = ftApplyTexture;
    }

    public String getFt_box_bg_image() {
        return ft_box_bg_image;
    }

    public void setFt_box_bg_image(String ft_box_bg_image) {
        this.ft_box_bg_image = ft_box_bg_image;
    }

    public boolean isFt_box_outline_color() {
        return ft_box_outline_color;
    }

    public void setFt_box_outline_color(boolean ft_box_outline_color) {
        this.ft_box_outline_color = ft_box_outline_color;
    }
}

package com.norvevex.haloha.bean;

/**
 * An adapter row for one image of an expanded work: the work's image list, the shown image and
 * its index in that list.
 */
public class WorkItem extends Work {

    private static final long serialVersionUID = 8405927760434413207L;

    private Image image;
    private int position;

    public WorkItem() {
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}

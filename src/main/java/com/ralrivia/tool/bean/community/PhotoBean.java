/*
 * Holds one photo entry that fastjson maps to and from JSON under the names in its annotations,
 * and that Android can pass between components as a Parcelable. Of the fields declared here, only
 * id, filePath, thumbnail and name go into JSON output, since the rest are marked serialize =
 * false. The parcel carries a different set of eight fields, written and read back in one fixed
 * order.
 */
package com.ralrivia.tool.bean.community;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

import app.data.DataItem;

public class PhotoBean extends DataItem implements Parcelable {

    public static final int TYPE_IMGAE = 0;
    public static final int TYPE_CAMERA = 1;

    @JSONField(name = "id")
    public int id;

    @JSONField(serialize = false)
    public String uriStr;

    @JSONField(serialize = false)
    public int type;

    @JSONField(serialize = false)
    public boolean checked;

    /**
     * 高清图片网址
     */
    @JSONField(alternateNames = {"staticPositionImg", "staticPicUrl"}, name = "imageStaticUrl")
    public String filePath;

    /**
     * 图片预览网址
     */
    @JSONField(alternateNames = "staticPreviewPicUrl", name = "imagePreviewStaticUrl")
    public String thumbnail;

    @JSONField(name = "name")
    public String name;

    @JSONField(serialize = false)
    public long size;

    @JSONField(serialize = false)
    public int width;

    @JSONField(serialize = false)
    public int height;

    @JSONField(serialize = false)
    public int rotate;

    public PhotoBean() {
    }

    @Override
    public boolean equals(Object o) {
        // A String argument is compared with uriStr; any other argument falls through to the
        // inherited equals.
        if (o instanceof String) {
            return o.toString().equals(uriStr);
        } else {
            return super.equals(o);
        }
    }

    /*******************
     * Parcelable
     ************************************************/

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the reads in the Parcel constructor exactly. Thumbnail, name and
        // rotate are not written, so a copy rebuilt from a parcel has them as null or 0.
        dest.writeString(uriStr);
        dest.writeInt(type);
        // Checked goes out as one byte, 1 for true and 0 for false, and any nonzero byte reads
        // back as true.
        dest.writeByte((byte) (checked ? 1 : 0));
        dest.writeString(filePath);
        dest.writeLong(size);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(id);
    }

    public static final Creator<PhotoBean> CREATOR = new Creator<PhotoBean>() {
        @Override
        public PhotoBean createFromParcel(Parcel source) {
            return new PhotoBean(source);
        }

        @Override
        public PhotoBean[] newArray(int size) {
            return new PhotoBean[size];
        }
    };

    public PhotoBean(String filePath) {
        this.filePath = filePath;
    }

    /**
     * Copies the same eight fields the parcel carries, so thumbnail, name and rotate stay at their
     * defaults.
     */
    public PhotoBean(PhotoBean pb) {
        this.uriStr = pb.uriStr;
        this.type = pb.type;
        this.filePath = pb.filePath;
        this.size = pb.size;
        this.checked = pb.checked;
        this.width = pb.width;
        this.height = pb.height;
        this.id = pb.id;
    }

    public PhotoBean(Parcel in) {
        this.uriStr = in.readString();
        this.type = in.readInt();
        this.checked = in.readByte() != 0;
        this.filePath = in.readString();
        this.size = in.readLong();
        this.width = in.readInt();
        this.height = in.readInt();
        this.id = in.readInt();
    }
}

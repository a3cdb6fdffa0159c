/*
 * List adapter over face image file names. Each row inflates face_image once and caches its image
 * and text views in a FaceViewHolder stored as the view's tag. Each bind then decodes the named
 * PNG from the app's face/png assets folder.
 */
package com.torrivel.plus.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrivel.plus.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class FaceAdapter extends BaseAdapter {

    private List<String> faceNames;
    private Context context;

    public FaceAdapter(List<String> faceNames, Context context) {
        super();
        this.faceNames = faceNames;
        this.context = context;
    }

    @Override
    public int getCount() {
        // The count and the items come straight from the list passed in, so changes to that list
        // show after the list view is notified.
        return faceNames.size();
    }

    @Override
    public Object getItem(int position) {
        return faceNames.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FaceViewHolder holder;
        if (convertView == null) {
            holder = new FaceViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.face_image, null);
            holder.image = convertView.findViewById(R.id.face_img);
            holder.text = convertView.findViewById(R.id.face_text);
            // The tag lets recycled rows skip findViewById on later binds.
            convertView.setTag(holder);
        } else {
            holder = (FaceViewHolder) convertView.getTag();
        }

        // try-with-resources closes the asset stream. A missing file is only printed, and the
        // image then keeps whatever the recycled row showed.
        try (InputStream in = context.getAssets().open("face/png/" + faceNames.get(position))) {
            Bitmap bit = BitmapFactory.decodeStream(in);
            holder.image.setImageBitmap(bit);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The label shows the full asset path; for example, the name smile.png shows as
        // face/png/smile.png.
        holder.text.setText("face/png/" + faceNames.get(position));
        return convertView;
    }
    /**
     * Holds the two views of one inflated row, filled once and reused across binds.
     */
    class FaceViewHolder {
        ImageView image;
        TextView text;
    }
}

package com.obvonia.dankalia.members;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Encapsulates the views found in the inflated item layout file.
 * This speeds up the process of looking values for particular views.
 */
class CompleteListViewHolder {

    /**
     * The name TextView of the list item.
     */
    public TextView mName;
    /**
     * The telephon TextView of the list item.
     */
    public TextView mTel;
    /**
     * The mobile TextView of the list item.
     */
    public TextView mMobile;

    /**
     * The email TextView of the list item.
     */
    public TextView mEmail;

    /**
     * The address TextView of the list item.
     */
    public TextView mAddress;

    public ImageView mImage;

    /**
     * Constructor that is responsible for finding the views for us by using the
     * base view of
     * the inflated layout file.
     *
     * @param base
     *            The base View that was inflated from the layout file.
     */
    public CompleteListViewHolder(View base) {
        mName = (TextView) base.findViewById(R.id.name);
        mTel = (TextView) base.findViewById(R.id.tel);
        mMobile = (TextView) base.findViewById(R.id.mobile);
        mEmail = (TextView) base.findViewById(R.id.email);
        mAddress = (TextView) base.findViewById(R.id.address);
        mImage = (ImageView) base.findViewById(R.id.imageView);
    }
}

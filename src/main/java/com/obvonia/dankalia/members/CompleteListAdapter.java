package com.obvonia.dankalia.members;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Adapter listing the members, filterable by first name.
 */
public class CompleteListAdapter extends BaseAdapter implements Filterable {

    private Activity mContext;

    private LayoutInflater mLayoutInflater = null;

    private List<Member> mList;

    private List<Member> mListFilter;

    ValueFilter valueFilter;

    private int mSource;

    private DBController mController;

    public CompleteListAdapter(Activity context, List<Member> list, int source) {
        mSource = source;
        mContext = context;
        mList = list;
        mListFilter = list;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mController = new DBController(context);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int pos) {
        return mList.get(pos);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A ViewHolder keeps references to children views to avoid unneccessary
        // calls
        // to findViewById() on each row.
        CompleteListViewHolder holder;

        // When convertView is not null, we can reuse it directly, there is no
        // need
        // to re-inflate it. We only inflate a new View when the convertView
        // supplied
        // by ListView is null.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.list_image_layout, null);

            // Creates a ViewHolder and store references to the children
            // views
            // we want to bind data to.
            holder = new CompleteListViewHolder(convertView);

            // Bind the data efficiently with the holder.
            convertView.setTag(holder);
        } else {
            // Get the ViewHolder back to get fast access to the TextViews
            // and the ImageView.
            holder = (CompleteListViewHolder) convertView.getTag();
        }

        Member m = mList.get(position);
        String fname = "";
        if (m.getLname().indexOf(" ") > 0) {
            fname = m.getLname().split(" ")[0];
        } else {
            fname = m.getLname();
        }
        String urlImage = "http://association.example/face/" + m.getFname() + "-" + fname + ".png";
        if (mSource == 2) {
            urlImage = "R.drawable.vide";
        }
        Picasso.with(mContext).load(urlImage).resize(50, 60).placeholder(R.drawable.vide)
                .into(holder.mImage);

        holder.mName.setText(m.getFname() + " " + m.getLname());
        holder.mTel.setText("Tel: " + m.getTel());
        if (m.getMobile().length() == 0) {
            holder.mMobile.setText("Mobile: No mobile found");
        } else {
            holder.mMobile.setText("Mobile: " + m.getMobile());
        }
        if (m.getEmail().length() == 0) {
            holder.mEmail.setText("Email: No email found");
        } else {
            holder.mEmail.setText("Email: " + m.getEmail());
        }
        if (m.getAddress().length() == 0) {
            holder.mAddress.setText("No addess found");
        } else {
            holder.mAddress.setText(m.getAddress());
        }
        return convertView;

    }

    @Override
    public Filter getFilter() {
        if (valueFilter == null) {

            valueFilter = new ValueFilter();
        }

        return valueFilter;

    }

    private class ValueFilter extends Filter {

        // Invoked in a worker thread to filter the data according to the
        // constraint.
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            if (constraint != null && constraint.length() > 0) {
                List<Member> filterList = new ArrayList<Member>();
                for (Member m : mListFilter) {
                    if ((m.getFname().toUpperCase(Locale.getDefault()).startsWith(constraint.toString().toUpperCase()))) {
                        filterList.add(m);
                    }
                }
                results.count = filterList.size();
                results.values = filterList;
            } else {
                results.count = mListFilter.size();
                results.values = mListFilter;
            }
            return results;

        }

        // Invoked in the UI thread to publish the filtering results in the user
        // interface.
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            if (results.count == 0) {
                notifyDataSetInvalidated();
            } else {
                mList = (List<Member>) results.values;
                notifyDataSetChanged();
            }
        }
    }

}

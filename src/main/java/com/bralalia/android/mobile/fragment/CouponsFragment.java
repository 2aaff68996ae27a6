/*
 * Loads the user's coupon programs from the server and lays them out as tiles in a RecyclerView.
 * onCreateView inflates the layout, setupViews picks the grid orientation from the host's terminal
 * string, and then request 84 is sent with this fragment as listener. When the matching response
 * arrives, showCoupons stores its list in the programs field and toggles the empty-state label.
 * CouponsAdapter reads that field on every count and bind. Tapping a tile hands the program's
 * first service URL to the host activity. The host must be a LandingActivity, since each call to
 * it casts the context.
 */
package com.bralalia.android.mobile.fragment;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralalia.android.mobile.activity.LandingActivity;
import com.bralalia.android.mobile.callback.ApiResponseListener;
import com.bralalia.android.mobile.model.GamificationCouponsResponse;
import com.bralalia.android.mobile.model.Program;
import com.bralalia.android.mobile.util.DialogHelper;
import com.bralalia.android.thailand_tango.mobile.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class CouponsFragment extends Fragment implements ApiResponseListener {

    Context context;
    private View rootView;

    Picasso imageLoader;

    TextView noCouponsLabel;
    RecyclerView couponsList;
    GridLayoutManager layoutManager;

    /**
     * Needs rootView already inflated and an attached activity; it fills context and imageLoader,
     * which the adapter and onCreateView use later.
     */
    @SuppressWarnings("ConstantConditions")
    void setupViews() {
        context = getActivity();
        imageLoader = Picasso.with(context);
        noCouponsLabel = (TextView) rootView.findViewById(R.id.txt_no_coupons_label);
        couponsList = (RecyclerView) rootView.findViewById(R.id.rcl_coupons_list);
        layoutManager = new GridLayoutManager(context, 2);
        // The grid always has 2 spans; only its orientation and each tile's span size change with
        // the terminal string reported by the host's API helper.
        if (((LandingActivity) context).apiCentral.getTerminal().equals("Android/Mobile")) {
            layoutManager.setOrientation(OrientationHelper.VERTICAL);
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Each tile takes both spans, so the vertical grid behaves as a one-column
                    // list: 5 coupons fill 5 rows.
                    return 2;
                }
            });
        }
        else {
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Each tile takes one span, so the horizontal grid scrolls sideways in two
                    // rows: 5 coupons fill 3 columns as 2, 2 and 1.
                    return 1;
                }
            });
        }
        couponsList.setLayoutManager(layoutManager);
        DefaultItemAnimator animator = new DefaultItemAnimator();
        couponsList.setItemAnimator(animator);
    }

    /**
     * callback listener to receive progress of api call
     */
    @Override
    public void onApiProgress(int requestId, long current, long total) {

    }

    /**
     * callback listener to receive result of api call
     */
    @Override
    public void onApiResponse(int requestId, Object result) {
        // The id must match the one passed to sendRequest in onCreateView; responses to any other
        // id are ignored.
        switch (requestId) {
            // coupons request
            case 84:
                showCoupons((GamificationCouponsResponse) result);
                break;
            default:
                break;
        }
    }

    @Override
    public void onApiError(int requestId, String error) {

    }

    /**
     * Shared between showCoupons, which replaces it, and the adapter, which reads it live; it
     * stays null until the first coupons response.
     */
    ArrayList<Program> programs;

    void showCoupons(GamificationCouponsResponse result) {
        programs = result.getList();
        // A fresh adapter is attached on each response, so the list is redrawn from the new
        // programs without any notify call.
        CouponsAdapter adapter = new CouponsAdapter();
        couponsList.setAdapter(adapter);
        if (programs == null || programs.isEmpty())
            noCouponsLabel.setVisibility(View.VISIBLE);
        else
            noCouponsLabel.setVisibility(View.GONE);
    }

    /**
     * Override method to set content view from inflated ui layout
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_coupons, container, false);
        setupViews();
        ((LandingActivity) context).apiCentral.sendRequest(84, new HashMap<String, String>(), CouponsFragment.this, "API_GET_COUPONS_TAG");
        return rootView;
    }

    private class CouponsAdapter extends RecyclerView.Adapter<CouponViewHolder> {

        @Override
        public int getItemCount() {
            // Counting null as zero lets an adapter be attached even when the response carried no
            // list.
            return programs == null ? 0 : programs.size();
        }

        @Override
        public CouponViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createCouponHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(final CouponViewHolder holder, int position) {
            bindCoupon(holder, position);
        }

        /**
         * Method to bind data onto coupon view holder
         */
        public void bindCoupon(CouponViewHolder holder, final int i) {
            // Programs without a thumbnail get a local image chosen by position through
            // DialogHelper; RGB_565 decoding uses two bytes per pixel instead of four.
            if (programs.get(i).getThumbnail() != null && !programs.get(i).getThumbnail().isEmpty())
                imageLoader.load(programs.get(i).getThumbnail())
                        .fit().centerCrop().config(Bitmap.Config.RGB_565)
                        .into(holder.brandLogo);
            else
                imageLoader.load(DialogHelper.getBlurResource(i))
                        .fit().centerCrop().config(Bitmap.Config.RGB_565)
                        .into(holder.brandLogo);
            holder.titleText.setText(programs.get(i).getName());
            holder.detailsText.setText(programs.get(i).getSynopsis());
            // Resource 0 clears the icon, which matters because a recycled holder would otherwise
            // keep the previous coupon's icon.
            if (programs.get(i).getService_icon1() != null && !programs.get(i).getService_icon1().isEmpty())
                imageLoader.load(programs.get(i).getService_icon1())
                        .into(holder.offerValueIcon);
            else
                holder.offerValueIcon.setImageResource(0);
            // The position is read from the holder at click time, not from i, so a tile tapped
            // after the list has shifted still opens its current program.
            holder.wrapperLayout.setOnClickListener(v -> ((LandingActivity) context).handleButtonAction(programs.get(holder.getAdapterPosition()).getService_url1(), "CLICKED_ON_COUPON_TILE", null));
        }

        public CouponViewHolder createCouponHolder(ViewGroup parent, int viewType) {
            return new CouponViewHolder(LayoutInflater.from
                    (parent.getContext()).inflate(R.layout.row_item_coupons_list, null));
        }
    }

    class CouponViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout wrapperLayout;
        ImageView brandLogo;
        TextView titleText, detailsText;

        ImageView offerValueIcon;

        CouponViewHolder(View itemView) {
            super(itemView);
            wrapperLayout = (RelativeLayout) itemView.findViewById(R.id.lyt_coupons_view_row_item_wrapper);
            brandLogo = (ImageView) itemView.findViewById(R.id.img_coupons_brand_logo);
            titleText = (TextView) itemView.findViewById(R.id.txt_coupons_title);
            detailsText = (TextView) itemView.findViewById(R.id.txt_coupons_details);
            offerValueIcon = (ImageView) itemView.findViewById(R.id.img_offer_value);
        }
    }
}

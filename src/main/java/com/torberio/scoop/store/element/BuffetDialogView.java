/*
 * Dialog layout that inflates the buffet dialog content into itself and holds a premium list and a
 * loading overlay. Callers use showPremiumListView to reload and show or hide the list, and
 * showLoading to toggle the overlay. The overlay's requested state is kept so that isLoadingShow
 * can report it without asking the view.
 */
package com.torberio.scoop.store.element;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.torberio.scoop.R;
import com.torberio.scoop.baselayout.DialogLayout;
import com.torberio.scoop.element.GlobalLoadingView;
import com.torberio.scoop.model.PremiumListItemModel;

public class BuffetDialogView extends DialogLayout implements PremiumListView.PremiumListViewListener {

    private boolean isLoading;
    private GlobalLoadingView mLoadingView;
    private BuffetDialogViewListener mListener = null;

    private PremiumListView premiumListView;

    private Context context;

    public BuffetDialogView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public BuffetDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {

        // Inflating with this view as the parent attaches the layout's children here, so this must
        // run before the findViewById lookups below or they would return null.
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.global_buffet_dialog, this);

        premiumListView = (PremiumListView) this.findViewById(R.id.premium_list_view);
        premiumListView.setPremiumListViewListener(this);

        mLoadingView = (GlobalLoadingView) this.findViewById(R.id.global_loading_view);

    }

    /**
     * The list reloads its data on every call, even when show is false, before its visibility is
     * changed.
     */
    public void showPremiumListView(boolean show, boolean animated) {

        premiumListView.loadData();
        premiumListView.showView(show, animated);
    }

    @Override
    public void onPremiumListViewDidTap(PremiumListItemModel item) {

    }

    public void setBuffetDialogViewListenerListener(BuffetDialogViewListener listener) {
        mListener = listener;
    }

    public void showLoading(boolean show, boolean animated) {
        // The flag records the requested state at once, so isLoadingShow reports true or false
        // even while the show or hide animation is still running.
        isLoading = show;
        mLoadingView.showView(show, animated);
    }

    public boolean isLoadingShow() {
        return isLoading;
    }

    public interface BuffetDialogViewListener {
        void onBuffetPremiumListViewClick();
    }


}

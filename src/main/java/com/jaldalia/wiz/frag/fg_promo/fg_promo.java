package com.jaldalia.wiz.frag.fg_promo;

import res.Layouts;
import res.ViewIds;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import promo.ui.PromoFragmentController;

import app.translate.EventDispatcher;
import app.translate.ThemeManager;
import core.ActionType;

/**
 * Fragment showing the promo list. It sends ad visibility GONE when its view is built and VISIBLE
 * from onDetach.
 */
public class fg_promo extends Fragment {
    private View root;
    public PromoFragmentController controller;

    // Widgets
    ListView list;
    TextView title;
    TextView btn;

    // Flags
    boolean firstLoad = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        root = inflater.inflate(Layouts.fragmentPromo, container, false);
        list = root.findViewById(ViewIds.promoList);
        title = root.findViewById(ViewIds.promoTitle);
        btn = root.findViewById(ViewIds.promoButton);
        // Reset on every inflate, so each new view starts as a first load.
        firstLoad = true;

        controller = new PromoFragmentController();
        controller.attach(this, list);

        // Runs after the widgets are found and the controller is attached, so an override can use
        // them. It is empty here.
        onViewReady();
        applyButtonStyle();

        // Hide ads while the promo is shown
        EventDispatcher.sendEvent(ActionType.ad_visi__set, View.GONE);

        return root;
    }

    @Override
    public void onDestroyView() {
        // Drops the list and controller references before super.onDestroyView().
        list = null;
        controller = null;
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Show ads again
        EventDispatcher.sendEvent(ActionType.ad_visi__set, View.VISIBLE);
    }

    public void applyButtonStyle() {
        // btn is assigned only in onCreateView, so this must not run before the view is built.
        btn.setBackground(ThemeManager.getBgGradient());
        btn.setTextColor(ThemeManager.primaryTextColor);
    }

    public void onViewReady() {
    }
}

/*
 * Displays the activity_shopstore layout and adds no header, data loading or click handling.
 */
package com.lorvivan.client.ui.main;

import android.os.Bundle;

import com.lorvivan.client.R;
import com.lorvivan.client.ui.common.BaseActivity;

public class ShopStoreActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopstore);
    }

}

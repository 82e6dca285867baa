package com.dorvevex.f20ad.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's main screens.
 */
public class BasicActivity extends AppCompatActivity {
}

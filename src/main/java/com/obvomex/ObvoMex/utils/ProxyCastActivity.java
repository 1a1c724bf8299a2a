/*
 * A bare activity that only runs AppCompatActivity's default creation, with no layout or logic of
 * its own.
 */
package com.obvomex.ObvoMex.utils;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class ProxyCastActivity extends AppCompatActivity {
    private String TAG = ProxyCastActivity.class.getSimpleName();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}

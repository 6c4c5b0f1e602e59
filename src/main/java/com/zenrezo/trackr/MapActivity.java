/*
 * Shows a single MapPoint. The layout's map fragment loads asynchronously and then calls
 * onMapReady here, which reads the point from the launching intent, adds a titled marker with its
 * snippet and moves the camera to it.
 */
package com.zenrezo.trackr;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zenrezo.trackr.models.MapPoint;

/**
 * Shows the MapPoint given as the "points" extra on a map, centred, with its marker.
 */
public class MapActivity extends AppCompatActivity implements OnMapReadyCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The "points" extra must hold a serialized MapPoint; the cast fails on any other type.
        MapPoint point = (MapPoint) getIntent().getSerializableExtra("points");
        LatLng position = new LatLng(point.getLat(), point.getLng());
        googleMap.addMarker(new MarkerOptions().title(point.getTitle()).snippet(point.getSnippet()).position(position));
        // Moved without animation at zoom 15, so the map opens already centred on the marker.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 15f));
    }
}

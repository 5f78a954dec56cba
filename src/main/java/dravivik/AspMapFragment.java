/*
 * Wraps the map fragment's view in a MapContainerView so a listener can be attached to the
 * wrapper. getView still returns the inner map view, and setMapListener works only after
 * onCreateView has created the container.
 */
package dravivik;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.SupportMapFragment;

import unnamed.MapContainerView;

public class AspMapFragment extends SupportMapFragment {
  public View rootView;
  public MapContainerView container;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
    rootView = super.onCreateView(inflater, parent, savedInstanceState);

    container = new MapContainerView(getActivity());
    container.addView(rootView);
    return container;
  }

  public void setMapListener(MapContainerView.MapListener listener) {
    container.setListener(listener);
  }

  @Override
  public View getView() {
    return rootView;
  }

}

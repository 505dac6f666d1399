/*
 * Desktop implementation of Interface: only StartAd and StopAd do anything, by setting
 * Game.show_ads, and every other method is empty.
 */
package com.gardevio.fluffles;

public class DesktopInterface implements Interface{

@Override
public void setActivity(Object activity) {
  
}

@Override
public void GetDeviceInfo() {
  
}

@Override
public void StartAd() {
	// Paid games never turn ads on.
	if(!Game.paid)
	{
      Game.show_ads = true;
	}
}


@Override
public void StopAd() {
  Game.show_ads = false;
  
}

@Override
public void DisposeAnalytics() {
  
}

@Override
public void DestroyLoader() {
  
}

@Override
public void TrackPageView(String page) {
  
}

@Override
public void DispatchAnalytics() {
  
}

@Override
public void OpenLink(String url)
{
  
}

@Override
public void ShowInterstitial() {
  
}

public void PositionAd(String X, String Y)
{
}

}

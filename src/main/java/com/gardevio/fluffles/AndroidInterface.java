/*
 * Android side of the game's platform Interface: the game calls these methods, and most of them
 * pass the view, dialog, intent and ad work to MainActivity's handler with post, so it runs on the
 * handler's thread rather than the caller's. setActivity must run first, because most methods cast
 * mainActivity to MainActivity, and it also sets the dialog flags to false. Confirmation dialogs
 * answer only through shared Boolean fields: ShowDialog clears a finished flag, then a button,
 * cancel or Back key sets it along with the answer, and the game polls the getters. Screenshots
 * are read from GL, written as JPEG to external storage and then given to a media scan, and
 * taking_screenshot2 marks that span. Analytics go to MainActivity.tracker as custom variables and
 * page views.
 */
package com.gardevio.fluffles;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.gardevio.fluffles.tools.LOG;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import java.io.File;
import java.io.OutputStream;
import java.nio.Buffer;
import java.nio.IntBuffer;
import java.util.Date;

public class AndroidInterface implements Interface {

  public Activity mainActivity;
  public ProgressDialog prog_diag;
  /**
   * Answer of the reset-outfit dialog (type 0); meaningful only once clear_alert_finished is true,
   * and null until setActivity runs.
   */
  Boolean clear_girl;
  /**
   * Finished flags: ShowDialog sets one to false when it shows a dialog, and whichever Yes, No or
   * cancel handler of that dialog runs sets it to true.
   */
  Boolean clear_alert_finished;
  Boolean main_menu_alert_finished;
  
  /**
   * Answer of the main-menu dialogs (types 1 and 4); read it only after main_menu_alert_finished
   * is true.
   */
  Boolean goto_main_menu;
  ProgressDialog savingDialog;
  
  /**
   * True from the start of SaveScreenShot until SingleMediaScanner.onScanCompleted clears it.
   */
  Boolean taking_screenshot2 = false;
  
  public float refresh_ad_timer = 0;
  public float refresh_ad_delay = 40f;

  public void LoadXML() {

  }

  /**
   * Swaps the loading screen for the game view; both visibility changes share one posted Runnable,
   * so they take effect together on the handler's thread.
   */
  public void DestroyLoader() {
    LOG.d("AndroidInterface: destroying loader!");

    MainActivity test = (MainActivity) mainActivity;

    test.handle.post(new Runnable() {
      public void run() {
        MainActivity act = (MainActivity) mainActivity;
        act.gameView.setVisibility(View.VISIBLE);
        act.loading_screen.setVisibility(View.GONE);
        LOG.d("AndroidInterface: gameview should now be visibile!!!");
      }
    });
  }

  public void GetDeviceInfo() {
    // How to create custom vars
    String model = android.os.Build.MODEL;
    String os_version = android.os.Build.VERSION.RELEASE;
    // Current back-buffer size joined as width_height, so 1280 by 720 becomes 1280_720.
    String screen_size = (Integer.toString(Gdx.graphics.getWidth())) + "_"
        + (Integer.toString(Gdx.graphics.getHeight()));

    // Version Name
    String mVersionNumber = "?";
    // versionCode is reported, not versionName; if the package lookup fails the value stays "?".
    try {
      String pkg = mainActivity.getPackageName();
      mVersionNumber = Integer.toString(mainActivity.getPackageManager()
          .getPackageInfo(pkg, 0).versionCode);
      
    } catch (PackageManager.NameNotFoundException e) {
    }

    // Custom variable slots 1, 2, 3 and 5.
    MainActivity.tracker.setCustomVar(1, "Model", model, 2);
    MainActivity.tracker.setCustomVar(2, "Version", os_version, 2);
    MainActivity.tracker.setCustomVar(3, "ScreenSize", screen_size, 2);
    MainActivity.tracker.setCustomVar(5, "ProgramVersion", mVersionNumber, 2);

    Gdx.app.log("DRESSUP", "ProgramVersion: " + mVersionNumber);

    MainActivity.tracker.trackPageView("/startup");
    MainActivity.tracker.trackPageView("/version_free");
    
    if(Game.APP_VERSION == Game.FOR_AMAZON)
     MainActivity.tracker.trackPageView("/version_amazon");
    else
    MainActivity.tracker.trackPageView("/version_free");
    
    Date date = new Date();

    // Ordered to match Date.getDay, which counts from 0 for Sunday: a Wednesday gives 3 and so
    // /startup_day_wed. getHours gives 0 to 23 in local time.
    String[] days = { "sun", "mon", "tue", "wed", "thu", "fri", "sat" };
    MainActivity.tracker.trackPageView("/startup_time_" + date.getHours());
    MainActivity.tracker.trackPageView("/startup_day_" + days[date.getDay()]);

    // Sends the queued startup hits now instead of waiting for a later dispatch.
    MainActivity.tracker.dispatch();
    
    Gdx.app.log("DRESSUP", "Analytics started");
  }

  /**
   * Every page name gets a leading slash, so "shop" is tracked as /shop; Game.analytics_modified
   * counts these calls.
   */
  public void TrackPageView(String page)
  {
    MainActivity.tracker.trackPageView("/" + page);
    Game.analytics_modified ++;
   
    Gdx.app.log("DRESSUP", "Analytics added for " + page + ", Game.analytics_modified=" + Game.analytics_modified);
  }
  
  /**
   * Ends the session: reports /exit and the time since Game.starting_time, then dispatches before
   * stop so these last hits go out.
   */
  public void DisposeAnalytics() {
    
    MainActivity.tracker.trackPageView("/exit");
    long curr_time = System.currentTimeMillis();
    long time_diff = curr_time - Game.starting_time;
   
    // Milliseconds become truncated whole seconds: 125400 ms gives 125.4 s, then 125, so
    // /play_time_s_125.
    float seconds = (float)time_diff/1000.0f;
    
    int seconds_int = (int)seconds;
    LOG.d("GAME PLAYED FOR :" + seconds_int + " seconds");
    MainActivity.tracker.trackPageView("/play_time_s_" + seconds_int);
    
    // Integer division drops the remainder: 125 seconds gives 2, so /play_time_m_2.
    int minutes = seconds_int/60;
    LOG.d("GAME PLAYED FOR :" + minutes + " minutes");
    MainActivity.tracker.trackPageView("/play_time_m_" + minutes);
    
    MainActivity.tracker.dispatch();
    MainActivity.tracker.stop();
    
    
  }

  public void DispatchAnalytics() {
    MainActivity.tracker.dispatch();
  }
  
  
  /**
   * Game.show_ads drops at once on the caller's thread; the banner view is hidden only when the
   * handler runs the posted task.
   */
  public void StopAd() {
    Game.show_ads = false;
    
    MainActivity test = (MainActivity) mainActivity;
    
    test.handle.post(new Runnable() {
      public void run() {

          MainActivity act = (MainActivity) mainActivity;
  
          act.adView.setVisibility(View.GONE);
      }
    });

  }

  /**
   * Must be called before the other methods, which cast mainActivity to MainActivity; a
   * non-Activity argument throws ClassCastException here.
   */
  public void setActivity(Object activity) {
    mainActivity = (Activity) activity;
    clear_girl = false;
    clear_alert_finished = false;
    goto_main_menu = false;
    main_menu_alert_finished = false;
  }

  /**
   * Offers an ACTION_SEND chooser for the JPEG that SaveScreenShot wrote under the same name
   * pattern, so the save with the same fileName has to finish first.
   */
  public void Share(String fileName) {
    MainActivity test = (MainActivity) mainActivity;
    // Final copy so the anonymous Runnable can capture it.
    final String file_name = fileName;
    test.handle.post(new Runnable() {
      public void run() {

        Gdx.app.log("DRESSUP", "Going to try sharing image, file name: " + "GardevioDressUp/screen" + file_name + ".jpg");
        
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/jpeg");
        
        String amazon_link = " http://www.amazon.com/gp/mas/dl/android?p=com.gardevio.amazing_dress_up";
        String android_market_link = " https://market.android.com/details?id=com.gardevio.amazing_dress_up";
        // Defaults to the market link and switches only when Game.APP_VERSION matches the
        // alternate store constant.
        String link = android_market_link; 
        if(Game.APP_VERSION == Game.FOR_AMAZON)
        {
          link = amazon_link;
        }

        
        share.putExtra(Intent.EXTRA_TEXT,
         "Hey, look at this awesome girl I created! \n"
         + "You can create your own by downloading 'Gardevio Dress Up' free here! " + link);
        share.putExtra(Intent.EXTRA_SUBJECT, "Gardevio Dress Up");
        
        // Built from a fixed /sdcard root plus the folder and screen<name>.jpg pattern that
        // SaveScreenShot uses, so fileName "3" points at screen3.jpg.
        share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///sdcard/"
            + "GardevioDressUp/screen" + file_name + ".jpg"));
        test.startActivity(Intent.createChooser(share, "Share Image"));
      }
    });
  }

  /**
   * Reads a block of GL framebuffer pixels and turns it into a w by h ARGB_8888 Bitmap; b takes
   * the raw read and bt the converted, flipped rows.
   */
  public Bitmap GetBitmapScreenShot(int x, int y, int w, int h, GL20 gl) {
    int b[] = new int[(y + h) * w];
    int bt[] = new int[w * h];
    IntBuffer ib = IntBuffer.wrap(b);
    ((Buffer) ib).position(0);

    // The read starts at row 0 and covers y + h rows, which is why b holds (y + h) * w ints; the
    // loop below reads only its first h rows.
    gl.glReadPixels(x, 0, w, y + h, GL20.GL_RGBA, GL20.GL_UNSIGNED_BYTE, ib);

    // Rows go bottom-up into bt because GL rows start at the bottom and Bitmap rows at the top:
    // with h = 480, source row 0 lands in row 479. k always equals i.
    for (int i = 0, k = 0; i < h; i++, k++) {// remember, that OpenGL bitmap
                                             // is incompatible with Android
                                             // bitmap
      // and so, some correction need.
      for (int j = 0; j < w; j++) {
        int pix = b[i * w + j];
        // Swaps the lowest and third bytes and keeps the other two, trading red and blue:
        // 0xFF112233 gives pb = 0x11, pr = 0x00330000, kept part 0xFF002200, so 0xFF332211.
        int pb = (pix >> 16) & 0xff;
        int pr = (pix << 16) & 0x00ff0000;
        int pix1 = (pix & 0xff00ff00) | pr | pb;
        bt[(h - k - 1) * w + j] = pix1;
      }
    }

    Bitmap sb = Bitmap.createBitmap(bt, w, h, Bitmap.Config.ARGB_8888);
    return sb;

  }

  /**
   * Captures the whole screen with GetBitmapScreenShot, writes it as a quality-100 JPEG named
   * screen<fileName>.jpg in the external folder, then starts a media scan of the new file. It
   * calls glReadPixels, so it must run on the thread that holds the GL context.
   */
  public void SaveScreenShot(String fileName, byte[] pixels) {
    // Raised before any work; only the scan's completion lowers it, so taking_screenshot() stays
    // true while the save and scan are under way.
    taking_screenshot2 = true;
    
    Gdx.app.log("DRESSUP", "TAKING SCREENSHOT");

    Bitmap newbitmap = GetBitmapScreenShot(0, 0, Gdx.graphics.getWidth(),
        Gdx.graphics.getHeight(), Gdx.gl20);

    Gdx.app.log("DRESSUP", "NEW BITMAP =  = " + newbitmap);
    FileHandle handle = Gdx.files.external("GardevioDressUp");
    try {
      // A failure to create the folder is only logged; the write below still runs and logs its own
      // failure.
      handle.mkdirs();
    } catch(Exception e)
    {
      Gdx.app.log("DRESSUP", "error trying to make dir: =" + e.toString());
    }
    String filename = "GardevioDressUp/screen" + fileName + ".jpg";
    handle = Gdx.files.external(filename);

    Gdx.app.log("DRESSUP", "saving image to file:" + filename);

    try {

      Gdx.app.log("DRESSUP", "trying to make dirs = ");
      Gdx.app.log("DRESSUP", "trying to get a handle to write jpeg on file, bitmap = " + newbitmap);
      // write(false) replaces any existing file of that name instead of appending.
      OutputStream output = handle.write(false);
      Gdx.app.log("DRESSUP", "finished trying to get a handle to write jpeg on file, output = " + output);
      newbitmap.compress(Bitmap.CompressFormat.JPEG, 100,
          output);
      Gdx.app.log("DRESSUP", "finished doing bitmap compress format to output");
      
      
      output.close();

      Gdx.app.log("DRESSUP", "IMAGE SAVED TO SD CARD!!!");

      // handle.path() is relative to the external storage root, so prefixing that root gives the
      // absolute path the scanner needs.
      new SingleMediaScanner(mainActivity, Environment.getExternalStorageDirectory() + "/" + handle.path());
    } catch (Exception e) {
      Gdx.app.log("DRESSUP", "error =" + e.toString());
    }
    
    // Runs whether or not the save failed, since the catch above does not return.
    if (savingDialog != null) {
      savingDialog.dismiss();
    }
    
    
  }

  /**
   * Connects to the media scanner when constructed, scans its one path once connected and
   * disconnects when the scan finishes, which also clears taking_screenshot2 in the enclosing
   * instance.
   */
  public class SingleMediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

    private MediaScannerConnection mMs;
    public String path;

    public SingleMediaScanner(Context context, String path) {
      this.path = path;
      mMs = new MediaScannerConnection(context, this);
      mMs.connect();
    }

    public void onMediaScannerConnected() {
      Gdx.app.log("DRESSUP", "Media Scanner connected for path: " + path);
      // A null MIME type makes the scanner go by the file extension.
      mMs.scanFile(path, null);
    }

    public void onScanCompleted(String path, Uri uri) {
      mMs.disconnect();
      Gdx.app.log("DRESSUP", "Scan completed for scanning " + path + ", URI = " + uri);
      taking_screenshot2 = false;
    }

  }

  /**
   * The argument must be a ProgressDialog or the cast throws.
   */
  public void SetLoader(Object loader) {
    prog_diag = (ProgressDialog) loader;
  }

  public void DismissLoader() {

  }
  
  /**
   * Turns a null flag into a stored false, so callers always get a non-null Boolean.
   */
  public Boolean taking_screenshot()
  {
    if(taking_screenshot2 == null)
    {
      taking_screenshot2 = false;
    }
    return taking_screenshot2;
  }

  /**
   * type selects the action: 0 asks to reset the outfit, 1 and 4 ask to return to the main menu, 2
   * shows a toast built from message, and 3 posts an empty task. Dialogs are shown from the
   * handler, so this returns before any answer exists; callers poll the matching getFinished
   * method and read the answer only after it turns true.
   */
  public void ShowDialog(int type, final String message) {
    if (type == 0) {
      // The answer is not reset here, so until the finished flag flips getClearAlertAnswer still
      // returns the previous answer.
      clear_alert_finished = false;

      MainActivity test = (MainActivity) mainActivity;

      test.handle.post(new Runnable() {
        public void run() {
          AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
          // Closing the dialog with back or a tap outside answers No, as the No button does.
          builder.setMessage("Are you sure you want to reset the outfit?")
              .setCancelable(true)
              .setPositiveButton("Yes",
                  new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                        int id) {
                      clear_alert_finished = true;
                      clear_girl = true;
                    }
                  })
              .setNegativeButton("No",
                  new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                        int id) {
                             
                      clear_alert_finished = true;
                      clear_girl = false;
                      // cancel() also fires the OnCancelListener below, which writes the same
                      // values again.
                      dialog.cancel();
                    }
                  })
              .setOnCancelListener(
                  new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                      clear_alert_finished = true;
                      clear_girl = false;
                    }
                  });
          AlertDialog alert = builder.create();
          alert.show();
        }
      });

    } else if (type == 1) {
      main_menu_alert_finished = false;

      Gdx.app.log("DRESSUP", "TRYING TO GO TO MAIN MENU (android interface)");

      MainActivity test = (MainActivity) mainActivity;

      test.handle.post(new Runnable() {
        public void run() {
          AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
          // As with type 0, closing the dialog with back or a tap outside answers No.
          builder.setMessage(
              "Return to the main menu and reset the outfit?")
              .setCancelable(true)
              .setPositiveButton("Yes",
                  new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                        int id) {
                      main_menu_alert_finished = true;
                      goto_main_menu = true;
                    }
                  })
              .setNegativeButton("No",
                  new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                        int id) {
                      main_menu_alert_finished = true;
                      goto_main_menu = false;
                      dialog.cancel();
                    }
                  })
              .setOnCancelListener(
                  new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                      main_menu_alert_finished = true;
                      goto_main_menu = false;
                    }
                  });
          AlertDialog alert = builder.create();
          alert.show();
        }
      });

    } else if (type == 3) {
      MainActivity test = (MainActivity) mainActivity;

      test.handle.post(new Runnable() {
        public void run() {
        }
      });
    } else if (type == 2) {
      MainActivity test = (MainActivity) mainActivity;

      test.handle.post(new Runnable() {
        public void run() {
          Toast.makeText(test, "Image saved to SD card\n(" + "GardevioDressUp/screen" + message,
              Toast.LENGTH_LONG).show();
        }
      });
      
    } else if (type == 4) {
      // Unlike types 0 and 1, the answer is reset too, and the dialog cannot be cancelled, so the
      // key listener below handles Back.
      main_menu_alert_finished = false;
      goto_main_menu = false;
      MainActivity test = (MainActivity) mainActivity;
      
      test.handle.post(new Runnable() {
        public void run() {
          AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
          builder.setMessage("Return to the main menu and reset the outfit?")
              .setCancelable(false)
              .setPositiveButton("Yes",
                  new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                        int id) {
                      main_menu_alert_finished = true;
                       goto_main_menu = true;
                    }
                  })
              .setNegativeButton("No",
                  new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                        int id) {  
                      Gdx.app.log("DRESSUP", "NO CLICKED FOR RETURNING TO MENU");
                      main_menu_alert_finished = true;
                      goto_main_menu = false;
                      dialog.cancel();
                    }
                  }).setOnKeyListener(new DialogInterface.OnKeyListener()
            {

          @Override
          public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Only a Back key press (ACTION_DOWN) counts as No; other keys and the key release
            // pass through, and returning false leaves the event unconsumed.
            if (keyCode != KeyEvent.KEYCODE_BACK || event.getAction() != KeyEvent.ACTION_DOWN)
              return false;
            Gdx.app.log("DRESSUP", "KEY PRESSED WHILE BACK DIALOG VISIBLE");
            main_menu_alert_finished = true;
            goto_main_menu = false;
            dialog.cancel();
            return false;
          }
        });;
          AlertDialog alert = builder.create();
          alert.show();
        }
      });
    }
    
    

  }

  /**
   * These getters return the shared dialog flags as they stand, or null if setActivity has not
   * run.
   */
  public Boolean getFinishedClearAlert() {
    return clear_alert_finished;
  }

  public Boolean getClearAlertAnswer() {
    return clear_girl;
  }
  
  public Boolean getFinishedGoToMainMenu() {
    return main_menu_alert_finished;
  }

  public Boolean getMainMenuAnswer() {
    return goto_main_menu;
  }
  
  public void OpenGallery() {

    Gdx.app.log("DRESSUP", "OpenGallery called");

    MainActivity test = (MainActivity) mainActivity;

    test.handle.post(new Runnable() {
      public void run() {
        Gdx.app.log("DRESSUP", "Trying to start gallery");
        try {
          Intent intent = new Intent();
          intent.setAction(android.content.Intent.ACTION_VIEW);
          File file = Gdx.files.external("GardevioDressUp").file();
          intent.setDataAndType(Uri.fromFile(file), "image/*");
          mainActivity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
          Gdx.app.log("DRESSUP", "Error: " + e.getMessage());
          e.printStackTrace();
        }
      }
    });
  }
  
/**
 * Passes url as given to ACTION_VIEW, so whichever app handles its scheme opens it; a URI no app
 * handles only logs an error.
 */
public void OpenLink(String url) {

    MainActivity test = (MainActivity) mainActivity;
    final String url2 = url;
    
    test.handle.post(new Runnable() {
      public void run() {
        
        try {
          Gdx.app.log("DRESSUP", "Opening URL " + url2);
          
          
          Intent browserIntent = new Intent(Intent.ACTION_VIEW);
          
          
          
          browserIntent.setData(Uri.parse(url2));
          
          test.startActivity(browserIntent);
          Gdx.app.log("DRESSUP", "Finished opening up url");
        } catch (ActivityNotFoundException e) {
          Gdx.app.log("DRESSUP", "Error opening website: " + e.getMessage());
          e.printStackTrace();
        }
      }
    });
  }

  /**
   * Paid games skip everything. Otherwise Game.show_ads is set at once, and on the handler the
   * banner is made visible and loaded before its listener is attached in the same task.
   */
  public void StartAd() {
    
    LOG.d("AndroidInterface: BEFORE starting ad!!! paid: " + Game.paid);
    if(!Game.paid)
    {
        Game.show_ads = true;
        
        MainActivity test = (MainActivity) mainActivity;
        LOG.d("AndroidInterface: starting ad!!!");
          test.handle.post(new Runnable() {
            public void run() {
              MainActivity act = (MainActivity)mainActivity;
      
              act.adView.setVisibility(View.VISIBLE);
              
       
              AdRequest request = new AdRequest.Builder().build();
              act.adView.loadAd(request);
              
              act.adView.setAdListener(new AdListener() {
      
      
              
                  public void onAdLoaded() {
                    // Slot 4 marks a received banner; slot 8 marks a failed one.
                    MainActivity.tracker.setCustomVar(4, "BannerRecieved", "1", 2);
                  }
             
                  public void onAdFailedToLoad(int errorCode) {
                    MainActivity.tracker.setCustomVar(8, "BannerFailed", "1", 2);
                  }
                });
            }
          });
        
    }
  }
  
  /**
   * Unpaid games only: loads a fresh interstitial and shows it from onAdLoaded, recording slot 6
   * when it loads and slot 7 when it fails.
   */
  public void ShowInterstitial()
  {
    LOG.d("AndroidInterface: BEFORE starting interstitial ad!!! paid: " + Game.paid);
    if(!Game.paid)
    {
      MainActivity test = (MainActivity) mainActivity;
        test.handle.post(new Runnable() {
          public void run() {
            MainActivity act = (MainActivity)mainActivity;
  
            
            
            AdRequest adRequest = new AdRequest.Builder().build();
            
            LOG.d("AndroidInterFace: ShowInterstitial: finished creating builder, creating listener");
          
            AdListener listener = new AdListener(){
             
              public void onAdClosed() {
                LOG.d("AndroidInterFace: ShowInterstitial: onAdClosed");
              }
         
              public void onAdFailedToLoad(int errorCode) {
                MainActivity.tracker.setCustomVar(7, "InterstitFailed", "1", 2);
                LOG.d("AndroidInterFace: ShowInterstitial: onAdFailedToLoad");
                
              }
         
              public void onAdLeftApplication() {
                LOG.d("AndroidInterFace: ShowInterstitial: onAdLeftApplication");
              }
         
              public void onAdLoaded() {
                LOG.d("AndroidInterFace: ShowInterstitial: onAdLoaded");
                MainActivity.tracker.setCustomVar(6, "InterstitLoaded", "1", 2);
                MainActivity test = (MainActivity) mainActivity;
                test.interstitial.show();
                
              }
         
              public void onAdOpened() {
                LOG.d("AndroidInterFace: ShowInterstitial: onAdOpened");
              }

            };
            
            act.interstitial.setAdListener(listener);
            // Begin loading your interstitial.
            act.interstitial.loadAd(adRequest);
            // Covers an ad that is already loaded at this point; otherwise showing waits for
            // onAdLoaded.
            if(act.interstitial.isLoaded())
            {
              act.interstitial.show();
            }
            LOG.d("AndroidInterFace: ShowInterstitial: finished setting up request");
          }
        });
      
    }
  }
  
}

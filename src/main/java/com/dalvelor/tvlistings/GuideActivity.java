/*
 * Hosts the TV guide screens: a ListingDetailFragment in content_main holds the fetched show,
 * episode and listing data, and the visible guide fragments are stacked in the container. On first
 * launch the intent's GUIDE_REQUEST_TYPE chooses a show screen or a program screen and starts the
 * matching fetch; the load callbacks then either bind the data into the fragment found by tag or
 * repeat the request with the launch extras while a fetch is still pending. The share action reads
 * the same detail data, draws a poster card on a worker thread and passes a share intent back to
 * the main thread through a Handler. The calendar action opens an existing calendar event or a
 * prefilled new one for the current listing. lastCheckTime is refreshed by title updates and
 * resume checks, and an absence longer than 1800 seconds finishes the activity on resume.
 */
package com.dalvelor.tvlistings;

import android.Manifest;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CalendarContract;
import android.text.BoringLayout;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.database.StationDao;
import app.dialog.WaitDialog;
import app.fragments.GuideEpisodesFragment;
import app.fragments.GuideFragment;
import app.fragments.GuideShowFragment;
import app.lineup.ListingDetailFragment;
import app.reminders.TimeUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dalvelor.models.Episode;
import com.dalvelor.models.GuideListing;
import com.dalvelor.models.Season;
import com.dalvelor.models.Show;
import com.dalvelor.models.Station;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * Receives load and error callbacks from ListingDetailFragment through its listener interface and
 * routes them to whichever guide fragment is showing.
 */
public class GuideActivity extends AppCompatActivity implements ListingDetailFragment.ListingDetailListener {

    /**
     * Single source of show, episode and listing data for the share, calendar, title and bind
     * paths. It is created in onCreate on first launch and taken back from saved state under
     * "TAG_TASK_FRAGMENT" after recreation, and most readers check it for null first.
     */
    private ListingDetailFragment detailFragment;

    /**
     * Takes a View so a layout click can use it, and delegates to onBackPressed(), which also
     * hides the announce panel.
     */
    public void onBackPressed(View v) {
        onBackPressed();
    }

    /**
     * Adds GuideFragment under the tag "fragmentGuide", which onProgramLoaded uses to find it.
     * Executing the transaction at once makes the fragment findable before handleIntent sends the
     * program request.
     */
    private void addGuideFragment() {
        GuideFragment guideFragment = new GuideFragment();
        final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.container, guideFragment, "fragmentGuide");
        ft.commit();
        getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * Only the program screen (GuideFragment in the container) offers this action. READ_CALENDAR
     * is needed because addEventToCalendar queries calendar instances before it chooses between
     * viewing and inserting an event.
     */
    private void handleCalendarAction() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment != null && fragment instanceof GuideFragment) {
            if (androidx.core.content.ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_CALENDAR)
                    != PackageManager.PERMISSION_GRANTED) {
                // The explanation dialog leads to the system prompt, and
                // onRequestPermissionsResult calls addEventToCalendar once the permission is
                // granted.
                requestCalendarPermission();
            } else {
                addEventToCalendar();
            }
        } else {
            Toast.makeText(this, "This feature is not available on this screen!",
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Runs only on first creation, so a recreated activity neither adds fragments again nor
     * fetches again. "SHOW" opens the show screen and "PROGRAM" opens the listing screen, and any
     * other value does nothing.
     */
    private void handleIntent() {
        String requestType, tvObjectId, eprogramId, programId, stationId;
        long requestStartTime;

        Intent intent = getIntent();
        requestType = intent.getStringExtra("GUIDE_REQUEST_TYPE");
        switch (requestType) {
            case "SHOW":
                tvObjectId = intent.getStringExtra("tvObjectId");
                stationId = intent.getStringExtra("stationId");
                showGuideShow(tvObjectId, stationId);
                break;
            case "PROGRAM":
                tvObjectId = intent.getStringExtra("tvObjectId");
                eprogramId = intent.getStringExtra("eprogramId");
                programId = intent.getStringExtra("programId");
                stationId = intent.getStringExtra("stationId");
                // A missing start time reads as 0 and is passed on as the string "0".
                requestStartTime = intent.getLongExtra("requestStartTime", 0);

                // The fragment must exist before the request, because onProgramLoaded binds the
                // result only if it can find "fragmentGuide" by tag.
                addGuideFragment();
                requestProgram(tvObjectId, eprogramId, programId, stationId, String.valueOf(requestStartTime));
                break;
            default:
                break;
        }
    }

    /**
     * Builds the share card's four text fields and image location from the detail fragment,
     * choosing the rules by which fragment is in the container. The WaitDialog is already showing
     * when this runs. An empty title (no detail fragment, no data, or some other screen) ends in a
     * toast here. Otherwise every path reaches shareImage, either after a Glide load or with the
     * bundled poster, and a failed Glide load dismisses the dialog in its own callback.
     */
    private void shareContent() {
        String title = "";
        String episodeStr = "";
        String overview = "";
        String releaseYear = "";
        String imgName = "", imgDir = "";

        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment != null && fragment instanceof GuideFragment) {
            if (detailFragment != null) {
                Show show = detailFragment.getShow();
                Episode episode = detailFragment.getEpisode();
                GuideListing guideListing = detailFragment.getGuideListing();

                // The episode's own numbers win over the listing's, so an episode with season 0
                // and a listing with season 3, episode 5 gives "S3, E5"; a season with no episode
                // gives "Season 3".
                if (show != null) {
                    if (episode != null) {

                        // With no listing all three text fields stay empty, but the title still
                        // comes from the show, so the card can still be shared.
                        if (guideListing == null) {
                            releaseYear = "";
                            overview = "";
                            episodeStr = "";
                        } else {
                            if (episode.getSeasonNumber() > 0) {
                                if (episode.getEpisodeNumber() > 0) {
                                    episodeStr =
                                            "S" + episode.getSeasonNumber() + ", " +
                                            "E" + episode.getEpisodeNumber();
                                } else {
                                    episodeStr =
                                            "Season " + episode.getSeasonNumber();
                                }
                            } else if (guideListing.getSeasonNumber() > 0) {
                                if (guideListing.getEpisodeNumber() > 0) {
                                    episodeStr =
                                            "S" + guideListing.getSeasonNumber() + ", " +
                                            "E" + guideListing.getEpisodeNumber();
                                } else {
                                    episodeStr =
                                            "Season " + guideListing.getSeasonNumber();
                                }
                            }

                            // The episode title, or failing that the listing subtitle, is joined
                            // with ": " only when a number string exists, giving "S3, E5: Pilot"
                            // or just "Pilot".
                            if (!"".equals(episode.getTitle())) {
                                episodeStr += ("".equals(episodeStr) ? "" : ": ") + episode.getTitle();
                            } else if (!"".equals(guideListing.getSubtitle())) {
                                episodeStr += ("".equals(episodeStr) ? "" : ": ") + guideListing.getSubtitle();
                            }

                            // Episode long synopsis first, then the listing copy text, else empty.
                            overview = !"".equals(episode.getLongSynopsis()) ? episode.getLongSynopsis() :
                                    !"".equals(guideListing.getCopyText()) ? guideListing.getCopyText() : "";

                            // This field holds the air day and time followed by " on " and the
                            // call sign. When the start time is not positive, only the " on <call
                            // sign>" part is added.
                            if (guideListing.getStartTimeUTC() > 0) {
                                releaseYear = guideListing.getFormattedStartDayTime();
                            }
                            releaseYear += "".equals(guideListing.getOnScreenCallSign()) ? "" : " on " + guideListing.getOnScreenCallSign();
                        }

                    } else {
                        // The show is known but the episode is not, so the listing alone supplies
                        // numbers, subtitle and category.
                        if (guideListing == null) {
                            releaseYear = "";
                            overview = "";
                            episodeStr = "";
                        } else {
                            // Without an episode, a numbered listing gets its number followed by
                            // the listing subtitle, and an unnumbered one falls back to its category.
                            // The listing's copy text is preferred over the show synopsis.
                            if (guideListing.getSeasonNumber() > 0) {
                                if (guideListing.getEpisodeNumber() > 0) {
                                    episodeStr =
                                            "S" + guideListing.getSeasonNumber() + ", " +
                                            "E" + guideListing.getEpisodeNumber();
                                } else {
                                    episodeStr =
                                            "Season " + guideListing.getSeasonNumber();
                                }
                                if (!"".equals(guideListing.getSubtitle())) {
                                    episodeStr += ("".equals(episodeStr) ? "" : ": ") + guideListing.getSubtitle();
                                }
                            } else if (!"".equals(guideListing.getCategory())) {
                                episodeStr = guideListing.getCategory();
                            }

                            overview = !"".equals(guideListing.getCopyText()) ? guideListing.getCopyText() :
                                    !"".equals(show.getLongSynopsis()) ? show.getLongSynopsis() : "";

                            if (guideListing.getStartTimeUTC() > 0) {
                                releaseYear = guideListing.getFormattedStartDayTime();
                            }
                            releaseYear += "".equals(guideListing.getOnScreenCallSign()) ? "" : " on " + guideListing.getOnScreenCallSign();
                        }
                    }

                    // The poster is fetched only when both directory and name are present;
                    // otherwise the bundled poster drawable is used below.
                    if (!"".equals(show.getImgDir()) && !"".equals(show.getImgName())) {
                        imgDir = show.getImgDir();
                        imgName = show.getImgName();
                    }

                    title = show.getTitle();

                } else {
                    // No show: title, numbers and text all come from the listing, and the overview
                    // falls back to the subtitle instead of a show synopsis. If the listing is
                    // null too, the title stays empty.
                    if (guideListing != null) {
                        if (guideListing.getSeasonNumber() > 0) {
                            if (guideListing.getEpisodeNumber() > 0) {
                                episodeStr =
                                        "S" + guideListing.getSeasonNumber() + ", " +
                                        "E" + guideListing.getEpisodeNumber();
                            } else {
                                episodeStr =
                                        "Season " + guideListing.getSeasonNumber();
                            }
                            if (!"".equals(guideListing.getSubtitle())) {
                                episodeStr += ("".equals(episodeStr) ? "" : ": ") + guideListing.getSubtitle();
                            }
                        } else if (!"".equals(guideListing.getCategory())) {
                            episodeStr = guideListing.getCategory();
                        }

                        title = guideListing.getTitle();
                        overview = !"".equals(guideListing.getCopyText()) ? guideListing.getCopyText() :
                                !"".equals(guideListing.getSubtitle()) ? guideListing.getSubtitle() : "";

                        if (guideListing.getStartTimeUTC() > 0) {
                            releaseYear = guideListing.getFormattedStartDayTime();
                        }
                        releaseYear += "".equals(guideListing.getOnScreenCallSign()) ? "" : " on " + guideListing.getOnScreenCallSign();
                    }
                }
            }
        } else if (fragment != null && fragment instanceof GuideShowFragment) {
            if (detailFragment != null) {
                Show show = detailFragment.getShow();
                if (show != null) {
                    title = show.getTitle();
                    episodeStr = show.getReleaseYear() > 0 ? "" + show.getReleaseYear() : "";
                    overview = show.getLongSynopsis();

                    releaseYear = show.getReleaseYear() > 0 ? String.valueOf(show.getReleaseYear()) : "";
                    if ((!"".equals(show.getImgDir())) &&
                            (!"".equals(show.getImgName()))) {
                        imgDir = show.getImgDir();
                        imgName = show.getImgName();
                    }
                }
            }
        }

        // The dialog is dismissed here because no background work will be started to dismiss it
        // later.
        if ("".equals(title)) {
            Toast.makeText(getBaseContext(), "No data to share!", Toast.LENGTH_LONG).show();
            dismissProcessingDialog();
        } else {
            if ((!"".equals(imgDir)) &&
                    (!"".equals(imgName))) {
                // The poster URL is the fixed base path followed by imgDir and imgName.
                String fullImageUrl = "http://media.example/showphotos/" + imgDir + "/" + imgName;
                // RESOURCE keeps the decoded image in Glide's disk cache, and dontTransform loads
                // it without resizing transformations beyond the target size.
                RequestOptions options = new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE).dontTransform();

                // Final copies so the anonymous Glide target can capture the values.
                final String finalTitle = title;
                final String finalEpisodeStr = episodeStr;
                final String finalOverview = overview;
                final String finalReleaseYear = releaseYear;
                // The target asks for a 300 by 400 dp bitmap, matching the poster area drawn at
                // the left of the card.
                Glide.with(getBaseContext())
                        .asBitmap()
                        .apply(options)
                        .load(fullImageUrl)
                        .into(new SimpleTarget<Bitmap>(dpToPx(300), dpToPx(400)) {

                            // This Handler is bound to the thread that builds the target, the main
                            // thread here, so the posted clear runs after the failure callback has
                            // returned; Glide does not allow clearing a request from inside its
                            // own target callback.
                            Handler handler = new Handler();
                            SimpleTarget<Bitmap> self = this;
                            Context context = getBaseContext();

                            @Override
                            public void onLoadFailed(Drawable placeholder) {
                                super.onLoadFailed(placeholder);
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Glide.with(context).clear(self);
                                    }
                                });
                                // The wait dialog is dismissed here because a failed load never
                                // reaches shareImage.
                                Toast.makeText(context, "Please check internet connection!", Toast.LENGTH_LONG).show();

                                dismissProcessingDialog();
                            }

                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                                // On success the dialog stays open until the share handler
                                // receives the draw result.
                                shareImage(resource, finalTitle, finalEpisodeStr, finalOverview, finalReleaseYear);
                            }

                        });
            } else {
                // Fallback when the show has no image, so sharing still produces a card with the
                // bundled poster drawable.
                BitmapFactory.Options myOptions = new BitmapFactory.Options();
                myOptions.outWidth = dpToPx(300);
                myOptions.outHeight = dpToPx(400);
                Bitmap poster = BitmapFactory.decodeResource(getBaseContext().getResources(), R.drawable.v_tvguide_poster, myOptions);

                shareImage(poster, title, episodeStr, overview, releaseYear);
            }
        }
    }

    /**
     * Runs on the worker thread started by shareImage. It stacks title, episode line, overview and
     * footer in a text column to the right of the poster, writes the PNG to cache/images/image.png
     * and hands either a share intent or an error back through handler. The IOException path and
     * the final step each send exactly one Message, and that Message is what dismisses the wait
     * dialog.
     */
    private void drawShareImage(final Handler handler, Bitmap poster, final String title, final String episodeInfo,
                                final String description, final String releaseYear) {

        // All offsets are in dp and converted through dpToPx; at density 2 the text column starts
        // 680 px from the left and the title 40 px from the top.
        int startBodyPointY = dpToPx(20);
        int startFooterPointY = dpToPx(40);
        int startLeftPointX = dpToPx(340);

        //retrieve background
        Bitmap background = BitmapFactory.decodeResource(getBaseContext().getResources(), R.drawable.share_background);

        //build output image
        Bitmap bmOverlay = Bitmap.createBitmap(background.getWidth(), background.getHeight(), Bitmap.Config.ARGB_8888);       //final image
        Canvas canvas = new Canvas(bmOverlay);

//        draw background
        canvas.drawBitmap(background, 0, 0, null);

//        draw poster
        canvas.drawBitmap(poster, dpToPx(10), dpToPx(10), null);

//        draw title
        String text = title;

        // The text column spans from 340 dp to 20 dp short of the right edge; a 1200 px background
        // at density 2 leaves 1200 − 720 = 480 px.
        int footerTextMaxWidth = canvas.getWidth() - dpToPx(360);

        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(dpToPx(40));
        textPaint.setColor(Color.rgb(221, 221, 221));
        textPaint.setStyle(Paint.Style.FILL);

        // This value is the end index passed to StaticLayout, so only the first
        // 36 characters of the title are laid out. Clamping to the text length keeps the end
        // inside the string; a 20-character title uses 20.
        int textEnd = 36;
        if (text.length() < textEnd)
            textEnd = text.length();

        StaticLayout sl = new StaticLayout(text, 0, textEnd, textPaint,
                footerTextMaxWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0f, false);
        canvas.save();
        canvas.translate(startLeftPointX, startBodyPointY);
        sl.draw(canvas);
        canvas.restore();

        // Stays 0 when there is no episode line, so the overview moves up into its place.
        int spaceHeight = 0;
//        draw subtitle
        if (!"".equals(episodeInfo)) {
            text = episodeInfo;
            textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setTextSize(dpToPx(28));
            textPaint.setColor(Color.rgb(221, 221, 221));
            textPaint.setStyle(Paint.Style.FILL);
            // BoringLayout draws a single line, and TruncateAt.END with the column width as the
            // ellipsis width cuts longer text with an ellipsis instead of wrapping it.
            BoringLayout.Metrics boringMetrics = BoringLayout.isBoring(text, textPaint);
            BoringLayout bl = new BoringLayout(text, textPaint,
                    footerTextMaxWidth, Layout.Alignment.ALIGN_NORMAL,
                    1.0f, 0f, boringMetrics, false, TextUtils.TruncateAt.END, footerTextMaxWidth);
            canvas.save();
            // Each lower block is placed at the title layout's height plus 40 dp, plus the heights
            // of the blocks drawn above it.
            canvas.translate(startLeftPointX, sl.getHeight() + startFooterPointY);
            bl.draw(canvas);
            canvas.restore();

            spaceHeight = bl.getHeight() + dpToPx(20);
        }

        int overviewHeight = 0;
//      draw overview
        if (!"".equals(description)) {
            text = description;
            textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setTextSize(dpToPx(24));
            textPaint.setColor(Color.rgb(221, 221, 221));
            textPaint.setStyle(Paint.Style.FILL);

            // The overview is cut to its first 140 characters in the same clamped way as the title
            // and wraps within the column width.
            textEnd = 140;
            if (text.length() < textEnd)
                textEnd = text.length();

            StaticLayout overviewLayout = new StaticLayout(text, 0, textEnd, textPaint,
                    footerTextMaxWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0f, false);
            canvas.save();
            canvas.translate(startLeftPointX, sl.getHeight() + spaceHeight + startFooterPointY);
            overviewLayout.draw(canvas);
            canvas.restore();

            // The 25 dp gap keeps the footer line clear of the overview's last line.
            overviewHeight = overviewLayout.getHeight() + dpToPx(25);
        }

//        draw updateTime
        if (!"".equals(releaseYear)) {
            text = releaseYear;
            textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setTextSize(dpToPx(20));
            textPaint.setColor(Color.rgb(221, 221, 221));
            textPaint.setStyle(Paint.Style.FILL);
            BoringLayout.Metrics boringMetrics = BoringLayout.isBoring(text, textPaint);
            BoringLayout bl = new BoringLayout(text, textPaint,
                    footerTextMaxWidth, Layout.Alignment.ALIGN_NORMAL,
                    1.0f, 0f, boringMetrics, false, TextUtils.TruncateAt.END, footerTextMaxWidth);
            canvas.save();
            canvas.translate(startLeftPointX, sl.getHeight() + spaceHeight + overviewHeight + startFooterPointY);
            bl.draw(canvas);
            canvas.restore();
        }

        try {
            // The card always goes to the same cache file, so each share overwrites the previous
            // image, and mkdirs returning false for an existing directory is harmless.
            String path = getBaseContext().getCacheDir() + "/images";

            File imagesDir = new File(path);
            imagesDir.mkdirs();
            FileOutputStream fOut = new FileOutputStream(imagesDir + "/image.png");
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bmOverlay.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.flush();
            fOut.close();

        } catch (IOException e) {
            e.printStackTrace();
            // No image was written, so the error goes back instead of a share intent.
            Bundle bundle = new Bundle();
            bundle.putString("error", "An unexpected error occurred");
            Message msgError = new Message();
            msgError.setData(bundle);
            handler.sendMessage(msgError);
            return;
        }

        // Rebuilds the path of the file just written so FileProvider can turn it into a content
        // URI. The authority string must match the FileProvider declared for the app.
        File imagesDir = new File(getBaseContext().getCacheDir(), "images");
        File file = new File(imagesDir, "image.png");
        Uri uri = FileProvider.getUriForFile(getBaseContext(), "com.dalvelor.tvlistings.fileprovider", file);
        final Message msgBack = new Message();
        if (uri != null) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            // Lets the app chosen in the chooser read the content URI without holding file access
            // of its own.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, getContentResolver().getType(uri));
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
            // Only the title and overview travel as text extras; the episode and air-time lines
            // appear only inside the image.
            intent.putExtra(Intent.EXTRA_TEXT, description);

            Bundle bundle = new Bundle();
            bundle.putParcelable("shareIntent", intent);
            msgBack.setData(bundle);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("error", "An unexpected error occurred");
            msgBack.setData(bundle);
        }

        // Delivered to the Handler created in shareImage on the main thread, where the chooser or
        // toast is shown.
        handler.sendMessage(msgBack);
    }

    /**
     * Has only a positive button, so the permission request runs only when OK is pressed;
     * dismissing the dialog any other way requests nothing.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener callback) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("Permissions");
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton("OK", callback);
        alertDialog.create().show();
    }

    /**
     * Needs a loaded listing. Converts its UTC start and end through TimeUtils, resolves the
     * station, builds title, description and location, and then either views the first calendar
     * instance in that time window that matches the title or opens a prefilled insert form. Both
     * outcomes hand the user to the calendar app.
     */
    private void addEventToCalendar() {
        if (detailFragment != null && detailFragment.getGuideListing() != null) {
            String title, description, location, stationCallSign;
            double stationNumber;
            GuideListing guideListing = detailFragment.getGuideListing();
            Calendar beginTime = TimeUtils.toCalendar(guideListing.getStartTimeUTC());
            Calendar endTime = TimeUtils.toCalendar(guideListing.getEndTimeUTC());

            // query station
            StationDao stationDao = new StationDao(getApplicationContext(), true);
            // The station database is opened and closed around this single lookup.
            stationDao.openDatabase();
            Station station = stationDao.getStation(guideListing.getStationId());
            stationDao.closeDatabase();

            // The station database's call sign and number take precedence; the listing's own
            // values are used only when no station row is found (getStation then gives an empty
            // Station, never null).
            stationCallSign = "".equals(station.getStationId()) ? guideListing.getOnScreenCallSign() : station.getCallSign();
            stationNumber = "".equals(station.getStationId()) ? guideListing.getStationNumber() : station.getStationNumber();
            // Whole channel numbers are zero-padded to two digits and fractional ones printed as
            // they are: a call sign with 7.0 becomes "<call sign> (07)", 7.1 becomes "(7.1)", and
            // 0 adds nothing.
            location = stationCallSign + (stationNumber > 0 ? " (" + (stationNumber % 1 == 0 ? String.format(Locale.US, "%02.0f", stationNumber) : stationNumber) + ")" : "");

            String episodeStr = "";
            // The calendar uses the long form, for example "Season 2, Episode 4: Finale", unlike
            // the short "S2, E4" on the share card.
            if (guideListing.getSeasonNumber() > 0) {
                if (guideListing.getEpisodeNumber() > 0) {
                    episodeStr += "Season " + guideListing.getSeasonNumber() + ", " +
                            "Episode " + guideListing.getEpisodeNumber();
                } else {
                    episodeStr += "Season " + guideListing.getSeasonNumber();
                }
            }
            episodeStr += "".equals(guideListing.getSubtitle()) ? "" : (("".equals(episodeStr) ? "" : ": ") + guideListing.getSubtitle());

            title = guideListing.getTitle();
            description = episodeStr;
            // The category is the description only when the listing has neither a season number
            // nor a subtitle.
            if ("".equals(description) && !"".equals(guideListing.getCategory()))
                description = guideListing.getCategory();

            String[] projection = new String[]{
                    CalendarContract.Instances._ID,
                    CalendarContract.Instances.BEGIN,
                    CalendarContract.Instances.END,
                    CalendarContract.Instances.EVENT_ID};

            // Submit the query and get a Cursor object back.
            Cursor cur = CalendarContract.Instances.query(getContentResolver(), projection, beginTime.getTimeInMillis(), endTime.getTimeInMillis(), guideListing.getTitle());
            Intent intent;
            // Only the first matching instance is used. Column 3 is EVENT_ID, the fourth entry of
            // the projection above.
            if (cur.moveToFirst()) {
                long eventId;

                eventId = cur.getLong(3);

                Uri eventUri;
                eventUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId);

                intent = new Intent(Intent.ACTION_VIEW)
                        .setData(eventUri);
            } else {
                // ACTION_INSERT opens the calendar's editor with these fields filled in, and
                // nothing is saved until the user confirms there.
                intent = new Intent(Intent.ACTION_INSERT)
                        .setData(CalendarContract.Events.CONTENT_URI)
                        .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginTime.getTimeInMillis())
                        .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime.getTimeInMillis())
                        .putExtra(CalendarContract.Events.TITLE, title)
                        .putExtra(CalendarContract.Events.DESCRIPTION, description)
                        .putExtra(CalendarContract.Events.EVENT_LOCATION, location)
                        .putExtra(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY);

            }
            // The cursor is closed before the calendar activity starts, because it is not read
            // after this point.
            cur.close();
            startActivity(intent);
        } else {
            Toast.makeText(this, "This feature is not available on this screen!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Moves drawing and file writing off the calling thread. The Handler field is built when the
     * Runnable is constructed, on the calling thread (the main thread from the menu or Glide
     * callback), so handleMessage runs there and may show UI.
     */
    private void shareImage(final Bitmap poster,
                            final String title, final String episodeInfo, final String description,
                            final String releaseYear) {

        Thread drawThread = new Thread(new Runnable() {
            private final Handler handler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    // Dismissed before checking the result, so the dialog closes on both success
                    // and error.
                    dismissProcessingDialog();

                    Bundle data = msg.getData();
                    Intent shareIntent = data.getParcelable("shareIntent");

                    if (shareIntent != null) {
                        startActivity(Intent.createChooser(shareIntent, "Share via"));
                    } else {
                        String error = data.getString("error");
                        // A message with neither a share intent nor an error text closes the
                        // dialog silently.
                        if ((error != null) && (!"".equals(error))) {
                            Toast.makeText(getBaseContext(), error, Toast.LENGTH_LONG).show();
                        }
                    }
                    return true;
                }
            });

            @Override
            public void run() {
                drawShareImage(handler, poster, title, episodeInfo, description, releaseYear);
            }
        });
        drawThread.start();
    }

    /**
     * No-op when the detail fragment is missing; the result arrives later through onProgramLoaded.
     */
    private void requestProgram(String tvObjectId, String eprogramId, String programId, String stationId, String requestStartTime) {
        if (detailFragment != null) {
            detailFragment.fetchProgram(tvObjectId, eprogramId, programId, stationId, requestStartTime);
        }
    }

    /**
     * Uses the system display density and truncates toward zero: 300 dp is 450 px at density 1.5,
     * and 787 px at 2.625 because 787.5 is cut.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Added without a back stack entry as the base screen. The "fragmentGuideShow" tag is what
     * onShowLoaded looks up, and the two arguments are read by GuideShowFragment.
     */
    public void showGuideShow(String tvObjectId, String stationId) {
        Fragment guideFragmentShow = new GuideShowFragment();
        Bundle bundle = new Bundle();
        bundle.putString("tvObjectId", tvObjectId);
        bundle.putString("stationId", stationId);
        guideFragmentShow.setArguments(bundle);

        final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.container, guideFragmentShow, "fragmentGuideShow");
        ft.commit();
        getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * Time in seconds of the last recorded activity. onResume compares it with the current time,
     * it is refreshed by title changes, and it is saved under "lastCheckInterface".
     */
    long lastCheckTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The detail fragment is added and attached before handleIntent, because the request
        // methods call into it straight away.
        if (savedInstanceState == null) {
            lastCheckTime = TimeUtils.getCurrentTimeSeconds();
            detailFragment = new ListingDetailFragment();
            final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.content_main, detailFragment, "TAG_TASK_FRAGMENT");
            ft.commit();
            getSupportFragmentManager().executePendingTransactions();

            handleIntent();
        } else {
            // After recreation the fragment manager rebuilds the fragments itself, so the
            // reference is recovered through the putFragment/getFragment pair instead of creating
            // a second instance.
            detailFragment =
                    (ListingDetailFragment) getSupportFragmentManager().getFragment(savedInstanceState, "TAG_TASK_FRAGMENT");
            lastCheckTime = savedInstanceState.getLong("lastCheckInterface");
        }

        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Explains the need first; the system result comes back to onRequestPermissionsResult under
     * REQUEST_CALENDAR_PERMISSION.
     */
    public void requestCalendarPermission() {
        showPermissionDialog("You need to allow accessing to Calendar to add event"
                , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(GuideActivity.this,
                                new String[]{Manifest.permission.READ_CALENDAR},
                                REQUEST_CALENDAR_PERMISSION);
                    }

                });
    }

    public void setTitleForFragment(String fragmentTag, String subtitle) {
        String actionTitle = "";
        // These keys are compared exactly, including case. "FragmentGuideShowRestore" puts the
        // show title in the subtitle slot with an empty title, while "FragmentGuideEpisodes" puts
        // it in the title with subtitle below. Unknown keys clear both lines.
        switch (fragmentTag) {
            // Both tags clear the title line and show only the given subtitle.
            case "FragmentGuideShow":
            case "FragmentGuide":
                setActionBarText(actionTitle, subtitle);
                break;
            case "FragmentGuideShowRestore":
                // When no show is loaded yet, this tag and "FragmentGuideEpisodes" leave the
                // action bar text as it was.
                if (detailFragment != null) {
                    Show show = detailFragment.getShow();
                    if (show != null) {
                        subtitle = detailFragment.getShow().getTitle();
                        setActionBarText(actionTitle, subtitle);
                    }
                }
                break;
            case "FragmentGuideEpisodes":
                if (detailFragment != null) {
                    Show show = detailFragment.getShow();
                    if (show != null) {
                        actionTitle = detailFragment.getShow().getTitle();
                        setActionBarText(actionTitle, subtitle);
                    }
                }
                break;
            default:
                setActionBarText("", "");
                break;
        }
        // Also refreshed inside setActionBarText; either way, a title change counts as activity
        // for the 1800-second check.
        lastCheckTime = TimeUtils.getCurrentTimeSeconds();
    }

    /**
     * Shows the announce panel for a failed load. Code 1 means no internet and code 2 no service;
     * other codes show the panel with whatever text it already holds. Each call with a retry
     * function replaces the button's listener, and a null function leaves any earlier listener in
     * place.
     */
    @Override
    public void onErrorRetry(int errorCode, final Callable<Integer> retryFunc) {
        final RelativeLayout announce = findViewById(R.id.announce);
        Button retryButton = findViewById(R.id.announce_retry_button);
        announce.setVisibility(View.VISIBLE);
        TextView title = announce.findViewById(R.id.announce_title);
        TextView desc = announce.findViewById(R.id.announce_text);
        if (errorCode == 1) {
            title.setText(getResources().getText(R.string.announce_no_internet));
            desc.setText(getResources().getText(R.string.announce_no_internet_details));
        } else if (errorCode == 2) {
            title.setText(getResources().getText(R.string.announce_no_service));
            desc.setText(getResources().getText(R.string.announce_no_service_details));
        }

        if (retryFunc != null) {
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The panel is hidden before retrying, so a retry that fails again can
                        // show it once more through this method. The Integer returned by the retry
                        // is ignored.
                        announce.setVisibility(View.GONE);
                        retryFunc.call();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Finds the show screen by its tag and binds the loaded show and station when no fetch is
     * pending. Otherwise it asks again with the launch intent's tvObjectId and stationId, which
     * then leads back here.
     */
    @Override
    public void onShowLoaded() {
        GuideShowFragment guideShowFragment = (GuideShowFragment) getSupportFragmentManager().findFragmentByTag("fragmentGuideShow");
        if (guideShowFragment != null && detailFragment != null) {
            Show show = detailFragment.getShow();
            String stationId = detailFragment.getStationId();
            if (!detailFragment.isFetchPending()) {
                guideShowFragment.bindShow(show, stationId);
            } else {
                Intent intent = getIntent();
                requestShow(intent.getStringExtra("tvObjectId"), intent.getStringExtra("stationId"));
            }
        }
    }

    /**
     * Hides the announce panel so an error banner does not stay over the screen that Back returns
     * to.
     */
    @Override
    public void onBackPressed() {
        try {
            RelativeLayout announcePanel = findViewById(R.id.announce);
            announcePanel.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_guide, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        // The dialog is shown and committed at once so dismissProcessingDialog can find it by tag,
        // even on the early "No data to share!" path that dismisses it within this same call.
        if (id == R.id.action_share) {
            WaitDialog progressDialogFragment = new WaitDialog();
            progressDialogFragment.setCancelable(true);
            Bundle args = new Bundle();
            args.putString("dialogMessage", "Processing content...");
            progressDialogFragment.setArguments(args);
            progressDialogFragment.show(getSupportFragmentManager(),
                    "ProcessingDialogFragment");
            getSupportFragmentManager().executePendingTransactions();

            shareContent();
            return true;
        }

        // Not returning true here lets the call fall through to the superclass result.
        if (id == R.id.action_calendar) {
            handleCalendarAction();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Only the calendar request code is handled; grantResults[0] belongs to the single
     * READ_CALENDAR permission asked for.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CALENDAR_PERMISSION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    addEventToCalendar();
                } else {
                    // Permission denied
                    Toast.makeText(this, "Read Calendar permission denied!", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On first launch lastCheckTime was just set in onCreate, so this check passes and only
        // refreshes the stamp.
        checkSessionTimeout();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the detail fragment by reference so onCreate can recover the same instance instead
        // of starting a new fetch.
        getSupportFragmentManager().putFragment(outState, "TAG_TASK_FRAGMENT", detailFragment);
        outState.putLong("lastCheckInterface", lastCheckTime);
    }

    /**
     * Needs both show and listing: tvObjectId comes from the show and stationId from the listing.
     * The current container fragment is hidden rather than removed and the transaction goes on the
     * back stack, so Back reveals the program screen again.
     */
    public void openGuideShowFragmentWithBackStack(View view) {
        if ((detailFragment != null) &&
                (detailFragment.getShow() != null && detailFragment.getGuideListing() != null)) {
            Fragment guideFragment = getSupportFragmentManager().findFragmentById(R.id.container);
            Fragment guideFragmentShow = new GuideShowFragment();
            Bundle bundle = new Bundle();
            bundle.putString("tvObjectId", detailFragment.getShow().getTvObjectId());
            bundle.putString("stationId", detailFragment.getGuideListing().getStationId());
            guideFragmentShow.setArguments(bundle);

            final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.hide(guideFragment);
            ft.add(R.id.container, guideFragmentShow, "fragmentGuideShow");
            ft.addToBackStack(null);
            ft.commit();
            getSupportFragmentManager().executePendingTransactions();
        }
    }

    /**
     * Same pattern as onShowLoaded for the program screen: it binds show, episode, listing and
     * related listings, or repeats the program request with the launch extras (start time
     * defaulting to 0) while a fetch is pending.
     */
    @Override
    public void onProgramLoaded() {
        GuideFragment guideFragment = (GuideFragment) getSupportFragmentManager()
                .findFragmentByTag("fragmentGuide");
        if (guideFragment != null && detailFragment != null) {
            Show show = detailFragment.getShow();
            Episode episode = detailFragment.getEpisode();
            GuideListing guideListing = detailFragment.getGuideListing();
            List<GuideListing> relatedListings = detailFragment.getRelatedListings();

            if (!detailFragment.isFetchPending()) {
                guideFragment.bindProgramDetails(show, episode, guideListing, relatedListings);
            } else {
                Intent intent = getIntent();

                requestProgram(intent.getStringExtra("tvObjectId"), intent.getStringExtra("eprogramId"),
                        intent.getStringExtra("programId"), intent.getStringExtra("stationId"),
                        String.valueOf(intent.getLongExtra("requestStartTime", 0)));
            }
        }
    }

    /**
     * No-op without a detail fragment; the result arrives through onShowLoaded.
     */
    public void requestShow(String tvObjectId, String stationId) {
        if (detailFragment != null) {
            detailFragment.fetchShow(tvObjectId, stationId);
        }
    }

    /**
     * Safe to call when no dialog is showing, for example after the user cancelled the cancelable
     * WaitDialog, because the tag lookup then returns null.
     */
    public void dismissProcessingDialog() {
        Fragment prev = getSupportFragmentManager().findFragmentByTag("ProcessingDialogFragment");
        if (prev != null) {
            DialogFragment dialogFragment = (DialogFragment) prev;
            dialogFragment.dismiss();
        }
    }

    /**
     * The limit is 1800 seconds, 30 minutes: with lastCheckTime 1000, resuming at 2801 finishes
     * the activity, while resuming at 2800 keeps it and resets the stamp.
     */
    public void checkSessionTimeout() {
        if ((TimeUtils.getCurrentTimeSeconds() - lastCheckTime) > 1800L) {
            finish();
        } else lastCheckTime = TimeUtils.getCurrentTimeSeconds();
    }

    public void setActionBarText(String title, String subtitle) {
        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.setTitle(title);
            actionbar.setSubtitle(subtitle);
        }
        lastCheckTime = TimeUtils.getCurrentTimeSeconds();
    }

    /**
     * Slides an episode list for the given season over whatever fragment occupies the container.
     * That fragment is hidden, and the back stack entry lets Back restore it. The season travels
     * as a Serializable under "ARG_SEASON".
     */
    public void openEpisodesFragment(Season season) {
        Fragment guideFragmentShow = getSupportFragmentManager().findFragmentById(R.id.container);
        Fragment guideFragmentEpisodes = new GuideEpisodesFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("ARG_SEASON", season);
        guideFragmentEpisodes.setArguments(bundle);

        final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Custom animations apply only to operations added after this call, so it must come before
        // hide and add. The last two animations play when the entry is popped.
        ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
        ft.hide(guideFragmentShow);
        ft.add(R.id.container, guideFragmentEpisodes, "fragmentGuideEpisodes");
        ft.addToBackStack(null);
        ft.commit();
        getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * Request code linking requestCalendarPermission to the matching case in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_CALENDAR_PERMISSION = 4032;
}

/*
 * Lets the user put face images onto a clip's actors and then hands the result on to the next
 * screen. onActivityCreated picks one of two modes from the clip's download folder. If a character
 * folder exists, it draws a background with actor faces in a FrameLayout and sets isActor to
 * false. Otherwise it shows the face folder's images in a ViewPager and sets isActor to true. A
 * horizontal strip of stored and bundled faces, rebuilt on every onResume, either swaps the
 * current pager page or, in character mode, calls setFirstFace(1) to show tappable actor overlays
 * whose touch listener places the face. The Next button turns the chosen faces into 400x400 PNG
 * bytes and, by ClipType, starts EncodeAndMuxActivity or replaces new_face_content with another
 * fragment, passing the clip's id, name, type and file name along.
 */
package com.velritro.android.NewCreate;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.velritro.android.ClassController.DataFace;
import com.velritro.android.ClassController.ImageViewWithAnimation;
import com.velritro.android.ClassController.Util;
import com.velritro.android.EncodeAndMuxActivity;
import com.velritro.android.NewCreateActivity;
import com.velritro.android.Quiz.PersonalityQuizFragment;
import com.velritro.android.Quiz.PersonalityQuizListFragment;
import com.velritro.android.R;
import com.velritro.android.SQLite.SQLiteClipDB;
import com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.StatedFragment;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class NewClipFragment extends StatedFragment {
    /**
     * Folder under mStorageDir whose NewFace subfolder holds the stored faces that imageFace lists
     * in the strip.
     */
    private static final String ROOT_LOCATION_Preview = "VelriTro Preview";
    /**
     * Folder under mStorageDir holding one subfolder per clipFileName, which in turn has a
     * character or a face subfolder.
     */
    private static final String ROOT_LOCATION = "VelriTro Downloads";

    /**
     * Set in onAttach. onResume casts it to NewCreateActivity, so the host must be that activity.
     * The pager adapter's constructor also reads it, so that adapter can only be built after
     * attachment.
     */
    private Context context;

    /**
     * Filled from the arguments in onActivityCreated. clipFileName is read under the key
     * ClipFileName but passed on under clipFileName.
     */
    private String ClipName, ClipType, clipFileName;
    private int ClipID;

    private ViewPager viewPagerFace;
    private FragmentManager supportFragmentManager;
    private CirclePageIndicator mCirclePageIndicator;

    /**
     * Opened in onActivityCreated for clipFileName. It supplies the face placement records for
     * setFirstFace and the quiz form checked by Next.
     */
    private SQLiteClipDB db;

    private FrameLayout frameBG;

    private ImageView imageViewBG;
    private ImageView imageViewActor1;
    private ImageView imageViewActor2;
    private ImageViewWithAnimation imageViewWithAnimation1;
    private ImageViewWithAnimation imageViewWithAnimation2;
    private ImageView imageViewFace1;
    private ImageView imageViewFace2;
    private ImageView imageViewTest;
    private ImageView imageViewTest2;

    private Button buttonBack;
    private Button buttonNext;

    private RecyclerView recyclerView;
    private CustomAdapter adapter;

    /**
     * The same list object is handed to AdapterViewPagerFace, so bitmapFaceList.set in the strip's
     * click handler changes what the pager shows once it is notified. It stays null when the face
     * folder is missing or empty.
     */
    private ArrayList<Bitmap> bitmapFaceList;

    /**
     * In character mode this holds the decoded characterpreview.jpg and is passed as the
     * background to every setFirstFace call. In face mode it ends up as the last decoded face.
     */
    private Bitmap bitmap;
    private Bitmap bitmapFace;

    /**
     * Faces sent as Actor1 and Actor2 by Next in character mode. setFirstFace(0) loads them from
     * the character folder, and the touch listener replaces one with the face picked in the strip.
     */
    private Bitmap bitmapFaceActor1;
    private Bitmap bitmapFaceActor2;

    /**
     * Frames of the animated pointing cursor. setFirstFace overwrites these fields with scaled
     * copies, so every later scaling starts from the previous result rather than from the
     * drawable.
     */
    private Bitmap cursor1;
    private Bitmap cursor2;
    private Bitmap cursor3;
    private Bitmap cursor4;

    /**
     * True for pager mode (face folder) and false for character mode. It decides what a strip
     * click does and which branch Next takes.
     */
    private boolean isActor = true;

    private String mStorageDir;
    /**
     * Null until the first setFirstFace(1), which refills it with one entry per database record in
     * record order. The touch listener reads entry 0 for Actor1 and entry 1 for Actor2.
     */
    private ArrayList<DataFace> dataFaceArray = null;

    /**
     * Adapter position of the highlighted strip tile. Because position 0 is the add tile, tile i
     * shows imageFaces[i - 1]. The value -1 clears the highlight.
     */
    private int selectedPosition;

    /**
     * Last face picked in character mode. setFirstFace(1) receives it and stores it in each
     * DataFace.
     */
    private Bitmap mBitmapFace = null;

    // Touching a non-transparent pixel of an actor overlay puts the chosen face on that actor
    private final View.OnTouchListener changeColorListener = new View.OnTouchListener() {
        // Both overlays are full-background canvases stacked in frameBG, so the pixel under the
        // finger decides which actor was hit.
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            try {
                // Only setFirstFace(1) sets these tags, so every view reaching the else branch is
                // the Actor2 overlay.
                if (v.getTag().equals("Actor1")) {
                    // getDrawingCache works only because setFirstFace enabled the cache on both
                    // overlays. Touch coordinates are view-local, so they index this copy
                    // directly. A touch outside its bounds makes getPixel throw, and the catch
                    // below then returns false.
                    Bitmap bmpCopy = Bitmap.createBitmap(v.getDrawingCache());
                    int pixel = bmpCopy.getPixel((int) event.getX(), (int) event.getY());

                    // A value of 0 is a fully transparent pixel. Returning false then lets the
                    // touch fall through to the overlay beneath; Actor2 was added last, so it is
                    // on top.
                    if (pixel != 0) {
                        if (dataFaceArray != null) {
                            // Clears the strip highlight. After this the user must pick a face
                            // again before the overlays come back.
                            selectedPosition = -1;
                            adapter.notifyDataSetChanged();

                            // The face's size comes from the database record, the canvas has the background's size.
                            Bitmap bitmapEmptyRotate = Bitmap.createBitmap(dataFaceArray.get(0).getBackgroundWidth(), dataFaceArray.get(0).getBackgroundHeight(), Bitmap.Config.ARGB_8888);

                            // For a record of 200x200 at rotation 0 placed at (540, 600), the face
                            // is scaled to 200x200 and drawn at (440, 500), so it is centred on
                            // the record's point.
                            Bitmap bitmapScale = Bitmap.createScaledBitmap(dataFaceArray.get(0).getBitmapFace(), dataFaceArray.get(0).getFaceWidth(), dataFaceArray.get(0).getFaceHeight(), false);
                            Bitmap bitmapRotate = rotateImage(bitmapScale, dataFaceArray.get(0).getRotationDegree());
                            Bitmap bitmapCombine = createSingleImageFromMultipleImages(bitmapEmptyRotate, bitmapRotate, dataFaceArray.get(0).getXPoint() - (bitmapRotate.getWidth() / 2), dataFaceArray.get(0).getYPoint() - (bitmapRotate.getHeight() / 2));

                            // A new view replaces the old one, so only the latest face for this
                            // actor stays on screen.
                            frameBG.removeView(imageViewFace1);
                            imageViewFace1 = new ImageView(getActivity());
                            imageViewFace1.setImageBitmap(bitmapCombine);
                            // This is what Next encodes for Actor1 in character mode.
                            bitmapFaceActor1 = mBitmapFace;
                            frameBG.addView(imageViewFace1);

                            // Both overlays and both cursor animations are removed whichever actor
                            // was hit. The next strip pick runs setFirstFace(1) to rebuild them.
                            frameBG.removeView(imageViewActor1);
                            frameBG.removeView(imageViewActor2);

                            frameBG.removeView(imageViewWithAnimation1);
                            frameBG.removeView(imageViewWithAnimation2);
                        }

                        return true;
                    }

                    return false;
                } else {
                    // Same steps for Actor2, using entry 1 of dataFaceArray and imageViewFace2.
                    Bitmap bmpCopy = Bitmap.createBitmap(v.getDrawingCache());
                    int pixel = bmpCopy.getPixel((int) event.getX(), (int) event.getY());

                    if (pixel != 0) {
                        // A clip with a single face record has no entry 1, so a hit on Actor2 then
                        // places nothing but still consumes the touch.
                        if (dataFaceArray.size() >= 2) {
                            selectedPosition = -1;
                            adapter.notifyDataSetChanged();

                            Bitmap bitmapEmptyRotate = Bitmap.createBitmap(dataFaceArray.get(1).getBackgroundWidth(), dataFaceArray.get(1).getBackgroundHeight(), Bitmap.Config.ARGB_8888);

                            Bitmap bitmapScale = Bitmap.createScaledBitmap(dataFaceArray.get(1).getBitmapFace(), dataFaceArray.get(1).getFaceWidth(), dataFaceArray.get(1).getFaceHeight(), false);
                            Bitmap bitmapRotate = rotateImage(bitmapScale, dataFaceArray.get(1).getRotationDegree());
                            Bitmap bitmapCombine = createSingleImageFromMultipleImages(bitmapEmptyRotate, bitmapRotate, dataFaceArray.get(1).getXPoint() - (bitmapRotate.getWidth() / 2), dataFaceArray.get(1).getYPoint() - (bitmapRotate.getHeight() / 2));

                            frameBG.removeView(imageViewFace2);
                            imageViewFace2 = new ImageView(getActivity());
                            imageViewFace2.setImageBitmap(bitmapCombine);
                            bitmapFaceActor2 = mBitmapFace;
                            frameBG.addView(imageViewFace2);

                            frameBG.removeView(imageViewActor1);
                            frameBG.removeView(imageViewActor2);

                            frameBG.removeView(imageViewWithAnimation1);
                            frameBG.removeView(imageViewWithAnimation2);
                        }

                        return true;
                    }

                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Reached only after an exception, which is swallowed so the touch is not consumed.
            return false;
        }
    };

    public NewClipFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_new_clip, container, false);

        supportFragmentManager = getActivity().getSupportFragmentManager();

        frameBG = rootView.findViewById(R.id.frameBG);
        viewPagerFace = rootView.findViewById(R.id.viewPagerFace);
        mCirclePageIndicator = rootView.findViewById(R.id.indicator_new_face);
        // These views are created in code, not taken from the layout. setFirstFace later adds them
        // to frameBG.
        imageViewBG = new ImageView(getActivity());
        imageViewActor1 = new ImageView(getActivity());
        imageViewActor2 = new ImageView(getActivity());
        imageViewFace1 = new ImageView(getActivity());
        imageViewFace2 = new ImageView(getActivity());
        imageViewTest = new ImageView(getActivity());
        imageViewTest2 = new ImageView(getActivity());

        // The cast needs these drawables to be plain bitmaps. setFirstFace rescales the results
        // for each face record.
        cursor1 = ((BitmapDrawable) getResources().getDrawable(R.drawable.cursor_pointing_animate1)).getBitmap();
        cursor2 = ((BitmapDrawable) getResources().getDrawable(R.drawable.cursor_pointing_animate2)).getBitmap();
        cursor3 = ((BitmapDrawable) getResources().getDrawable(R.drawable.cursor_pointing_animate3)).getBitmap();
        cursor4 = ((BitmapDrawable) getResources().getDrawable(R.drawable.cursor_pointing_animate4)).getBitmap();

        buttonNext = rootView.findViewById(R.id.buttonNext);
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Bundle bundle;
                    Intent intent;

                    // Pager mode sends the pager pages themselves, and only for ClipType c.
                    if (isActor) {
                        if (ClipType.equals("c")) {
                            byte[] actor2Png = null;
                            byte[] actor1Png = null;

                            // With an empty list nothing is sent and no message appears.
                            if (bitmapFaceList.size() > 0) {
                                int i = 0;
                                for (Bitmap b : bitmapFaceList) {
                                    ByteArrayOutputStream bs = new ByteArrayOutputStream();
                                    // Every page is stretched to 400x400 whatever its shape, so a
                                    // 1024x768 face loses its aspect ratio.
                                    b = Bitmap.createScaledBitmap(b, 400, 400, false);

                                    // PNG is lossless, so the quality value of 100 has no effect.
                                    b.compress(Bitmap.CompressFormat.PNG, 100, bs);

                                    // Pager page 0 is sent as "Actor1" and page 1 as "Actor2"; any
                                    // further pages are encoded but not sent. Pages follow the
                                    // face files' names, so actor1's file comes first.
                                    if (i == 0)
                                        actor1Png = bs.toByteArray();
                                    else if (i == 1)
                                        actor2Png = bs.toByteArray();

                                    i++;
                                }

                                // The same six extras, with the same keys, go into every bundle
                                // below so the next screen reads them the same way.
                                intent = new Intent(getContext().getApplicationContext(), EncodeAndMuxActivity.class);
                                intent.putExtra("ClipID", ClipID);
                                intent.putExtra("ClipName", ClipName);
                                intent.putExtra("ClipType", ClipType);
                                intent.putExtra("Actor1", actor1Png);
                                intent.putExtra("Actor2", actor2Png);
                                intent.putExtra("clipFileName", clipFileName);
                                startActivity(intent);
                            }
                        } else if (ClipType.equals("pq") || ClipType.equals("cq")) {
                            Toast.makeText(getActivity(), "Can not play! " + ClipType, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(), "Can not play! : " + ClipType, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        byte[] actor1Png = null;
                        byte[] actor2Png = null;

                        // An actor with no face sends null under its key.
                        if (bitmapFaceActor1 != null) {
                            ByteArrayOutputStream bs = new ByteArrayOutputStream();
                            // The field is replaced by its 400x400 copy, so a second press encodes
                            // the already scaled image.
                            bitmapFaceActor1 = Bitmap.createScaledBitmap(bitmapFaceActor1, 400, 400, false);

                            bitmapFaceActor1.compress(Bitmap.CompressFormat.PNG, 100, bs);

                            actor1Png = bs.toByteArray();
                        }

                        if (bitmapFaceActor2 != null) {
                            ByteArrayOutputStream bs = new ByteArrayOutputStream();
                            bitmapFaceActor2 = Bitmap.createScaledBitmap(bitmapFaceActor2, 400, 400, false);
                            bitmapFaceActor2.compress(Bitmap.CompressFormat.PNG, 100, bs);
                            actor2Png = bs.toByteArray();
                        }

                        if (ClipType.equals("c")) {
                            intent = new Intent(getContext().getApplicationContext(), EncodeAndMuxActivity.class);
                            intent.putExtra("ClipID", ClipID);
                            intent.putExtra("ClipName", ClipName);
                            intent.putExtra("ClipType", ClipType);
                            intent.putExtra("Actor1", actor1Png);
                            intent.putExtra("Actor2", actor2Png);
                            intent.putExtra("clipFileName", clipFileName);
                            startActivity(intent);
                        } else if (ClipType.equals("pq") || ClipType.equals("cq")) {
                            // When the clip has a quiz form, the quiz fragment opens directly;
                            // otherwise the quiz list opens.
                            if (db.GetQuizForm() != null) {
                                PersonalityQuizFragment personalityQuizFragment;
                                bundle = new Bundle();
                                bundle.putInt("ClipID", ClipID);
                                bundle.putString("ClipName", ClipName);
                                bundle.putString("ClipType", ClipType);
                                bundle.putByteArray("Actor1", actor1Png);
                                bundle.putByteArray("Actor2", actor2Png);
                                bundle.putString("clipFileName", clipFileName);
                                // Whether found or new, the fragment replaces new_face_content on
                                // the back stack, so Back returns to this screen.
                                personalityQuizFragment = (PersonalityQuizFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_personality_quiz);
                                if (personalityQuizFragment == null) {
                                    personalityQuizFragment = new PersonalityQuizFragment();
                                    personalityQuizFragment.setArguments(bundle);
                                    supportFragmentManager.beginTransaction()
                                            .replace(R.id.new_face_content, personalityQuizFragment)
                                            .addToBackStack(null)
                                            .commit();
                                } else {
                                    personalityQuizFragment.setArguments(bundle);
                                    supportFragmentManager.beginTransaction()
                                            .replace(R.id.new_face_content, personalityQuizFragment)
                                            .addToBackStack(null)
                                            .commit();
                                }
                            } else {
                                PersonalityQuizListFragment fragment = (PersonalityQuizListFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_peronality_quiz_list);

                                bundle = new Bundle();
                                bundle.putInt("ClipID", ClipID);
                                bundle.putString("ClipName", ClipName);
                                bundle.putString("ClipType", ClipType);
                                bundle.putByteArray("Actor1", actor1Png);
                                bundle.putByteArray("Actor2", actor2Png);
                                bundle.putString("clipFileName", clipFileName);

                                if (fragment == null) {
                                    fragment = new PersonalityQuizListFragment();
                                    fragment.setArguments(bundle);
                                    supportFragmentManager.beginTransaction()
                                            .replace(R.id.new_face_content, fragment)
                                            .addToBackStack(null)
                                            .commit();
                                } else {
                                    supportFragmentManager.beginTransaction()
                                            .replace(R.id.new_face_content, fragment)
                                            .addToBackStack(null)
                                            .commit();
                                }
                            }
                        } else if (ClipType.equals("cr")) {
                            // Type cr goes to ClipgazineFragment by the same
                            // replace-and-back-stack steps.
                            ClipgazineFragment clipgazineFragment = (ClipgazineFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_clipgazine);

                            bundle = new Bundle();
                            bundle.putInt("ClipID", ClipID);
                            bundle.putString("ClipName", ClipName);
                            bundle.putString("ClipType", ClipType);
                            bundle.putByteArray("Actor1", actor1Png);
                            bundle.putByteArray("Actor2", actor2Png);
                            bundle.putString("clipFileName", clipFileName);

                            if (clipgazineFragment == null) {
                                clipgazineFragment = new ClipgazineFragment();
                                clipgazineFragment.setArguments(bundle);
                                supportFragmentManager.beginTransaction()
                                        .replace(R.id.new_face_content, clipgazineFragment)
                                        .addToBackStack(null)
                                        .commit();
                            } else {
                                supportFragmentManager.beginTransaction()
                                        .replace(R.id.new_face_content, clipgazineFragment)
                                        .addToBackStack(null)
                                        .commit();
                            }
                        } else {
                            Toast.makeText(getActivity(), "Can not play! : " + ClipType, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // One generic message covers any failure in the handler above.
                    Toast.makeText(getActivity(), getResources().getString(R.string.summary_about), Toast.LENGTH_SHORT).show();
                }
            }
        });

        buttonBack = rootView.findViewById(R.id.buttonBack);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves through the activity, which pops the back stack entry that opened this
                // fragment.
                getActivity().onBackPressed();
            }
        });

        recyclerView = rootView.findViewById(R.id.recyclerView);
        // Horizontal strip. Its adapter is set in onResume, not here.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without arguments nothing loads and db stays null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            ClipID = bundle.getInt("ClipID");
            ClipName = bundle.getString("ClipName");
            ClipType = bundle.getString("ClipType");
            clipFileName = bundle.getString("ClipFileName");

            db = new SQLiteClipDB(getActivity(), clipFileName);

            // Root for both ROOT_LOCATION and ROOT_LOCATION_Preview paths. imageFace reads it too,
            // so it must be set before onResume runs.
            mStorageDir = Environment.getExternalStorageDirectory() + "/Android/data/" + getActivity().getPackageName() + "/Files";

            String path = mStorageDir + "/" + ROOT_LOCATION + "/" + clipFileName + "/character";
            Log.d("Files", "Path: " + path);
            File directory = new File(path);
            // A character folder selects character mode. Otherwise the face folder is shown in the
            // pager.
            if (directory.exists()) {
                frameBG.setVisibility(View.VISIBLE);
                viewPagerFace.setVisibility(View.GONE);

                File[] files = directory.listFiles();
                if (files.length > 0) {
                    for (int i = 0; i < files.length; i++) {
                        // Only characterpreview.jpg is used here. If no file has that name,
                        // setFirstFace is not called and isActor keeps its earlier value.
                        if (files[i].getName().equals("characterpreview.jpg")) {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            // Util.getSampleSize picks the down-sampling for a 1024x1024 target.
                            options.inSampleSize = Util.getSampleSize(options, 1024, 1024);
                            bitmap = BitmapFactory.decodeFile(files[i].getAbsolutePath(), options);

                            // Type 0 draws the background and the clip's own actor faces from the
                            // same folder.
                            setFirstFace(0, null, bitmap);
                            isActor = false;
                        }
                    }
                }
            } else {
                // Face mode: the pager shows one page per actor face file.
                frameBG.setVisibility(View.GONE);
                viewPagerFace.setVisibility(View.VISIBLE);

                directory = new File(mStorageDir + "/" + ROOT_LOCATION + "/" + clipFileName + "/face");
                Log.d("Files", "Path: " + directory.toString());
                if (directory.exists() && directory.isDirectory()) {
                    File files[] = directory.listFiles();
                    // listFiles gives no set order; by name, actor1's page comes before actor2's.
                    Arrays.sort(files);
                    if (files.length > 0) {
                        // The list is created only when the folder has files, so for an empty
                        // folder bitmapFaceList stays null.
                        bitmapFaceList = new ArrayList<>();
                        for (int i = 0; i < files.length; i++) {
                            // Every file whose name contains "actor" becomes one pager page, in
                            // name order.
                            if (files[i].getName().contains("actor")) {
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inSampleSize = Util.getSampleSize(options, 1024, 1024);
                                bitmap = BitmapFactory.decodeFile(files[i].getAbsolutePath(), options);
                                bitmapFaceList.add(bitmap);
                            }
                        }

                        viewPagerFace.setAdapter(new AdapterViewPagerFace(bitmapFaceList));
                        // With one page the indicator stays invisible but keeps its space.
                        if (viewPagerFace.getAdapter().getCount() > 1) {
                            mCirclePageIndicator.setVisibility(View.VISIBLE);
                            mCirclePageIndicator.setRadius(20);
                            mCirclePageIndicator.setFillColor(Color.argb(255, 255, 61, 0));
                            mCirclePageIndicator.setPageColor(Color.GRAY);
                            mCirclePageIndicator.setViewPager(viewPagerFace);
                        } else {
                            mCirclePageIndicator.setVisibility(View.INVISIBLE);
                        }

                        isActor = true;
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setAdapter();
        // The pager-mode pick is forgotten, and the host activity's Facebook image URL is then
        // cleared through the NewCreateActivity cast.
        bitmapFace = null;

        ((NewCreateActivity) context).setImageFacebookURL("");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for onResume and for AdapterViewPagerFace, which need it after attachment.
        this.context = context;
    }


    /*SET ADAPTER RECYCLERVIEW AND LISTIMAGES TO RECYCLERVIEW*/
    private void setAdapter() {
        // Every call decodes all stored and bundled images again and replaces the adapter.
        ArrayList<DataBitmap> listImages = imageFace();
        adapter = new CustomAdapter(listImages);
        recyclerView.setAdapter(adapter);
    }

    private ArrayList<DataBitmap> imageFace() {
        // Returns stored faces first, newest first, then bundled faces. Stored faces carry their
        // file path, and bundled ones an empty path, which hides their delete icon.
        ArrayList<DataBitmap> listImages = new ArrayList<>();
        try {
            String path = mStorageDir + "/" + ROOT_LOCATION_Preview + "/NewFace/";
            File directory = new File(path);
            if (directory.exists() && directory.isDirectory()) {
                File[] files = directory.listFiles();

                // newest files first
                Arrays.sort(files, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        // Sorting by descending lastModified puts the newest file at index 0.
                        // Equal times keep no set order.
                        if (((File) o1).lastModified() > ((File) o2).lastModified()) {
                            return -1;
                        } else if (((File) o1).lastModified() < ((File) o2).lastModified()) {
                            return +1;
                        } else {
                            return 0;
                        }
                    }

                });

                if (files.length != 0) {
                    for (int i = 0; i < files.length; i++) {
                        // A file that fails to decode is skipped and the rest are still loaded.
                        try {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inSampleSize = Util.getSampleSize(options, 1024, 1024);
                            Bitmap bitmap = BitmapFactory.decodeFile(files[i].getAbsolutePath(), options);
                            listImages.add(new DataBitmap(bitmap, files[i].getPath()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // random_imgs lists the bundled faces, added after the stored ones in array order.
            TypedArray ta = getResources().obtainTypedArray(R.array.random_imgs);

            for (int i = 0; i < ta.length(); i++) {
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = Util.getSampleSize(options, 1024, 1024);
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), ta.getResourceId(i, 0), options);
                    listImages.add(new DataBitmap(bitmap, ""));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            // On a failure part way through, the faces read so far are still returned.
            e.printStackTrace();
        }

        return listImages;
    }

    /**
     * Returns a new bitmap the size of firstImage with secondImage drawn over it at (x, y);
     * neither input is changed. For example, a 1080x1920 canvas with a 200x200 face at (440, 500)
     * gives a 1080x1920 result.
     */
    private Bitmap createSingleImageFromMultipleImages(Bitmap firstImage, Bitmap secondImage, float x, float y) {
        Bitmap result = null;
        try {
            // The result takes the first image's size and config, so parts of secondImage past its
            // edges are clipped.
            result = Bitmap.createBitmap(firstImage.getWidth(), firstImage.getHeight(), firstImage.getConfig());

            Canvas canvas = new Canvas(result);

            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            PorterDuffXfermode modeDstIn = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);

            paint.setXfermode(modeDstIn);
            // The transfer mode is cleared before drawing, so secondImage is blended over
            // firstImage in the normal way.
            paint.setXfermode(null);

            canvas.drawBitmap(firstImage, 0f, 0f, null);
            canvas.drawBitmap(secondImage, x, y, paint);

            paint.setXfermode(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns null if creation fails; callers pass the result straight to views or further
        // compositing.
        return result;
    }

    /**
     * Returns a new bitmap of source rotated by angle degrees, with filtering. Its size is the
     * rotated content's bounding box.
     */
    public static Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.setTranslate(source.getWidth(), source.getHeight());
        // setRotate replaces the whole matrix, so only the rotation is applied. createBitmap sizes
        // the output to fit, so a 200x200 face at 45 degrees comes back about 283x283; callers
        // centre it using that returned size.
        matrix.setRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Builds the layers in frameBG from the database's face records over background bitmap. Type 0
     * draws the clip's actor faces once into imageViewFace1/2 with the background behind. Type 1
     * draws semi-transparent placeholder faces with animated cursors into tappable
     * imageViewActor1/2 and fills dataFaceArray with bitmapFace for the touch listener. Any
     * exception aborts the rest silently.
     */
    private void setFirstFace(int type, Bitmap bitmapFace, Bitmap bitmap) {
        try {
            Bitmap bitmapFaceActor1 = null;
            Bitmap bitmapFaceActor2 = null;

            Bitmap bitmapFaceOnly = null;
            Bitmap bitmapScale;
            Bitmap bitmapRotate;
            String path;
            File directory;

            // Type 0 reads the actor face files from the character folder.
            if (type == 0) {
                imageViewFace1 = new ImageView(getActivity());
                imageViewFace2 = new ImageView(getActivity());

                imageViewActor1.setVisibility(View.VISIBLE);
                imageViewActor2.setVisibility(View.VISIBLE);

                path = mStorageDir + "/" + ROOT_LOCATION + "/" + clipFileName + "/character";
                directory = new File(path);

                if (directory.exists() && directory.isDirectory()) {
                    File[] files = directory.listFiles();

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = Util.getSampleSize(options, 1024, 1024);

                    // Recognised names: actor1.png, 01man1.png or actor1_face.png for actor 1, and
                    // actor2.png or 02man2.png for actor 2. When several match, the last one
                    // listed wins.
                    for (File file : files) {
                        if (file.getName().equals("actor1.png") || file.getName().equals("01man1.png") || file.getName().equals("actor1_face.png")) {
                            bitmapFaceActor1 = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                        } else if (file.getName().equals("actor2.png") || file.getName().equals("02man2.png")) {
                            bitmapFaceActor2 = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                        }
                    }

                    // These fields are what Next sends until a face is placed by touch.
                    this.bitmapFaceActor1 = bitmapFaceActor1;
                    this.bitmapFaceActor2 = bitmapFaceActor2;
                }
            } else {
                // Type 1 discards the previous overlays so that each strip pick rebuilds them from
                // scratch.
                frameBG.removeView(imageViewActor1);
                frameBG.removeView(imageViewActor2);

                imageViewActor1 = new ImageView(getActivity());
                imageViewActor2 = new ImageView(getActivity());
                dataFaceArray = new ArrayList<>();

                // Each actor spot shows this placeholder face until the user taps it.
                bitmapFaceOnly = ((BitmapDrawable) getResources().getDrawable(R.drawable.pointing_face1)).getBitmap();
            }

            int backgroundWidth = bitmap.getWidth();
            int backgroundHeight = bitmap.getHeight();

            // Scaling to its own size makes a same-sized copy in the parameter; the bitmap field
            // is not changed.
            bitmap = Bitmap.createScaledBitmap(bitmap, backgroundWidth, backgroundHeight, false);
            // Transparent canvases of background size, so the layers line up with the background
            // in frameBG.
            Bitmap bitmapTop1 = Bitmap.createBitmap(backgroundWidth, backgroundHeight, Bitmap.Config.ARGB_8888);
            Bitmap bitmapTop2 = Bitmap.createBitmap(backgroundWidth, backgroundHeight, Bitmap.Config.ARGB_8888);
            Bitmap bitmapCursor = null;

            // The cursor canvas is 150 pixels taller than the background, which leaves room for
            // cursor frames near the bottom edge.
            if (type == 1)
                bitmapCursor = Bitmap.createBitmap(backgroundWidth, backgroundHeight + 150, Bitmap.Config.ARGB_8888);

            // Each record holds string fields. A value that Float.parseFloat rejects throws and
            // aborts the whole method through the outer catch.
            ArrayList<Bundle> arrayList = db.GetFaceList();
            for (Bundle b : arrayList) {
                String instaneObj = b.getString("InstaneObj");
                float xpoint = Float.parseFloat(b.getString("XPoint"));
                float ypoint = Float.parseFloat(b.getString("YPoint"));
                float rotationdegree = Float.parseFloat(b.getString("RotationDegree"));
                float width = Float.parseFloat(b.getString("Width"));
                float height = Float.parseFloat(b.getString("Height"));

                // Cursors are half the face's size; a 200x200 face gives 100x100 frames.
                cursor1 = Bitmap.createScaledBitmap(cursor1, (int) (width / 2), (int) (height / 2), false);
                cursor2 = Bitmap.createScaledBitmap(cursor2, (int) (width / 2), (int) (height / 2), false);
                cursor3 = Bitmap.createScaledBitmap(cursor3, (int) (width / 2), (int) (height / 2), false);
                cursor4 = Bitmap.createScaledBitmap(cursor4, (int) (width / 2), (int) (height / 2), false);

                // Raises each cursor frame 40 pixels above the face centre.
                int marginTop = 40;

                if (type == 0) {
                    // Only records named actor1 or 01man1 go to layer 1; every other record goes
                    // to layer 2.
                    if (instaneObj.equals("actor1") || instaneObj.equals("01man1")) {
                        // Layer 1 starts from a fresh canvas for each such record, so only the
                        // last actor1 record remains. Layer 2 below accumulates every record drawn
                        // into it.
                        bitmapFaceOnly = Bitmap.createBitmap(backgroundWidth, backgroundHeight, Bitmap.Config.ARGB_8888);

                        bitmapScale = Bitmap.createScaledBitmap(bitmapFaceActor1, (int) width, (int) height, false);
                        bitmapRotate = rotateImage(bitmapScale, rotationdegree);
                        bitmapTop1 = createSingleImageFromMultipleImages(bitmapFaceOnly, bitmapRotate, xpoint - (bitmapRotate.getWidth() / 2), ypoint - (bitmapRotate.getHeight() / 2));
                    } else {
                        bitmapScale = Bitmap.createScaledBitmap(bitmapFaceActor2, (int) width, (int) height, false);
                        bitmapRotate = rotateImage(bitmapScale, rotationdegree);
                        bitmapTop2 = createSingleImageFromMultipleImages(bitmapTop2, bitmapRotate, xpoint - (bitmapRotate.getWidth() / 2), ypoint - (bitmapRotate.getHeight() / 2));
                    }
                } else {
                    // Every record is stored, in database order, whatever its name, with the
                    // strip's chosen face.
                    dataFaceArray.add(new DataFace(bitmapFace, bitmap, backgroundWidth, backgroundHeight, (int) width, (int) height, xpoint, ypoint, rotationdegree));

                    if (instaneObj.equals("actor1") || instaneObj.equals("01man1")) {
                        bitmapScale = Bitmap.createScaledBitmap(bitmapFaceOnly, (int) width, (int) height, false);
                        bitmapRotate = rotateImage(bitmapScale, rotationdegree);
                        bitmapTop1 = createSingleImageFromMultipleImages(bitmapTop1, bitmapRotate, xpoint - (bitmapRotate.getWidth() / 2), ypoint - (bitmapRotate.getHeight() / 2));
                        // With a 100x100 cursor at (540, 600), each frame is drawn at (490, 510).
                        // The four results differ only in the cursor image, and bitmapCursor
                        // itself stays empty.
                        Bitmap bitmapCursor1 = createSingleImageFromMultipleImages(bitmapCursor, cursor1, xpoint - (cursor1.getWidth() / 2), ypoint - (cursor1.getHeight() / 2) - marginTop);
                        Bitmap bitmapCursor2 = createSingleImageFromMultipleImages(bitmapCursor, cursor2, xpoint - (cursor2.getWidth() / 2), ypoint - (cursor2.getHeight() / 2) - marginTop);
                        Bitmap bitmapCursor3 = createSingleImageFromMultipleImages(bitmapCursor, cursor3, xpoint - (cursor3.getWidth() / 2), ypoint - (cursor3.getHeight() / 2) - marginTop);
                        Bitmap bitmapCursor4 = createSingleImageFromMultipleImages(bitmapCursor, cursor4, xpoint - (cursor4.getWidth() / 2), ypoint - (cursor4.getHeight() / 2) - marginTop);

                        // The previous animation view is removed before a new one replaces it, so
                        // frameBG never holds two for this actor.
                        frameBG.removeView(imageViewWithAnimation1);
                        imageViewWithAnimation1 = new ImageViewWithAnimation(getActivity());
                        imageViewWithAnimation1.addImages(bitmapCursor1, bitmapCursor2, bitmapCursor3, bitmapCursor4);
                        imageViewWithAnimation1.setInterval(200);
                        imageViewWithAnimation1.launchAnimation();
                    } else {
                        bitmapScale = Bitmap.createScaledBitmap(bitmapFaceOnly, (int) width, (int) height, false);
                        bitmapRotate = rotateImage(bitmapScale, rotationdegree);
                        bitmapTop2 = createSingleImageFromMultipleImages(bitmapTop2, bitmapRotate, xpoint - (bitmapRotate.getWidth() / 2), ypoint - (bitmapRotate.getHeight() / 2));
                        Bitmap bitmapCursor1 = createSingleImageFromMultipleImages(bitmapCursor, cursor1, xpoint - (cursor1.getWidth() / 2), ypoint - (cursor1.getHeight() / 2) - marginTop);
                        Bitmap bitmapCursor2 = createSingleImageFromMultipleImages(bitmapCursor, cursor2, xpoint - (cursor2.getWidth() / 2), ypoint - (cursor2.getHeight() / 2) - marginTop);
                        Bitmap bitmapCursor3 = createSingleImageFromMultipleImages(bitmapCursor, cursor3, xpoint - (cursor3.getWidth() / 2), ypoint - (cursor3.getHeight() / 2) - marginTop);
                        Bitmap bitmapCursor4 = createSingleImageFromMultipleImages(bitmapCursor, cursor4, xpoint - (cursor4.getWidth() / 2), ypoint - (cursor4.getHeight() / 2) - marginTop);

                        frameBG.removeView(imageViewWithAnimation2);
                        imageViewWithAnimation2 = new ImageViewWithAnimation(getActivity());
                        imageViewWithAnimation2.addImages(bitmapCursor1, bitmapCursor2, bitmapCursor3, bitmapCursor4);
                        imageViewWithAnimation2.setInterval(200);
                        imageViewWithAnimation2.launchAnimation();
                    }
                }
            }

            if (type == 0) {
                // The background view is added only on the first call, marked by its tag.
                if (imageViewBG.getTag() == null) {
                    imageViewBG = new ImageView(getActivity());
                    imageViewBG.setImageBitmap(bitmap);
                    imageViewBG.setTag("img");

                    frameBG.addView(imageViewBG);
                }

                // These views were created new for this call, so adding them cannot hit a view
                // that already has a parent.
                imageViewFace1.setImageBitmap(bitmapTop1);
                imageViewFace2.setImageBitmap(bitmapTop2);

                frameBG.addView(imageViewFace1);
                frameBG.addView(imageViewFace2);
            } else {
                imageViewActor1.setImageBitmap(bitmapTop1);
                imageViewActor2.setImageBitmap(bitmapTop2);

                // 0.8 alpha lets the background show through the placeholder faces.
                imageViewActor1.setAlpha(0.8f);
                imageViewActor2.setAlpha(0.8f);

                imageViewActor1.setTag("Actor1");
                imageViewActor2.setTag("Actor2");

                // The touch listener reads this cache to find the pixel under the finger.
                imageViewActor1.setDrawingCacheEnabled(true);
                imageViewActor1.setOnTouchListener(changeColorListener);

                imageViewActor2.setDrawingCacheEnabled(true);
                imageViewActor2.setOnTouchListener(changeColorListener);

                // Actor2 is added after Actor1 and so receives touches first. The animations come
                // last, on top of both.
                frameBG.addView(imageViewActor1);
                frameBG.addView(imageViewActor2);

                // Null when no record drew that actor's cursor.
                if (imageViewWithAnimation1 != null)
                    frameBG.addView(imageViewWithAnimation1);

                if (imageViewWithAnimation2 != null)
                    frameBG.addView(imageViewWithAnimation2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }




    /*
    ADAPTER RECYCLERVIEW
     */
    private class CustomAdapter extends RecyclerView.Adapter<CustomAdapter.ViewHolder> {
        /**
         * Holds the strip's images. The adapter shows one extra tile at position 0, so tile i
         * shows imageFaces[i - 1].
         */
        private ArrayList<DataBitmap> imageFaces;

        public CustomAdapter(ArrayList<DataBitmap> imageFaces) {
            this.imageFaces = imageFaces;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_facelist, viewGroup, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, final int i) {
            // Tile 0 is the add tile: text, the bg_face image, and no delete icon or highlight.
            if (i != 0) {
                viewHolder.textView.setVisibility(View.GONE);
                viewHolder.imageViewItem.setImageBitmap(imageFaces.get(i - 1).bitmap);

                // An empty path marks a bundled image, which cannot be deleted.
                if (!imageFaces.get(i - 1).filePath.isEmpty())
                    viewHolder.imageViewDelete.setVisibility(View.VISIBLE);
                else
                    viewHolder.imageViewDelete.setVisibility(View.GONE);

                // The highlight view repeats the face image behind the tile.
                if (selectedPosition == i) {
                    viewHolder.imageViewItemBg.setImageBitmap(imageFaces.get(i - 1).bitmap);
                    viewHolder.imageViewItemBg.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.imageViewItemBg.setImageBitmap(null);
                    viewHolder.imageViewItemBg.setVisibility(View.GONE);
                }
            } else {
                viewHolder.textView.setVisibility(View.VISIBLE);
                viewHolder.imageViewItem.setImageResource(R.drawable.bg_face);
                viewHolder.imageViewDelete.setVisibility(View.GONE);
                viewHolder.imageViewItemBg.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            // One more than the images, for the add tile.
            return imageFaces.size() + 1;
        }

        public void removeAt(int position) {
            // Reloading from disk after a delete keeps the list in step with the folder. Deleting
            // tile 3, for example, removes file index 2 and refreshes from tile 3 on.
            imageFaces = imageFace();
            notifyItemRemoved(position);
            notifyItemRangeChanged(position, imageFaces.size() + 1);
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            private ImageView imageViewItem;
            private ImageView imageViewItemBg;
            private ImageView imageViewDelete;
            private TextView textView;

            public ViewHolder(View view) {
                super(view);
                imageViewItem = view.findViewById(R.id.imageViewItem);
                imageViewItemBg = view.findViewById(R.id.imageViewItemBg);
                imageViewDelete = view.findViewById(R.id.imageViewDelete);
                textView = view.findViewById(R.id.textView);

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tile 0 opens ChooseImageFragment, and any other tile picks the face it
                        // shows.
                        if (getAdapterPosition() != 0) {
                            if (isActor) {
                                bitmapFace = imageFaces.get(getAdapterPosition() - 1).bitmap;

                                // With no pager adapter the click returns before the highlight
                                // changes.
                                if (viewPagerFace.getAdapter() == null)
                                    return;

                                if (viewPagerFace.getAdapter().getCount() > 0) {
                                    int position = viewPagerFace.getCurrentItem();
                                    // Writing into the shared list replaces the current page's
                                    // image. POSITION_NONE in the pager adapter makes
                                    // notifyDataSetChanged redraw it.
                                    bitmapFaceList.set(position, imageFaces.get(getAdapterPosition() - 1).bitmap);
                                    viewPagerFace.getAdapter().notifyDataSetChanged();
                                }
                            } else {
                                mBitmapFace = imageFaces.get(getAdapterPosition() - 1).bitmap;
                                // Rebuilds the placeholder overlays with the picked face, ready
                                // for the user to tap an actor.
                                setFirstFace(1, mBitmapFace, bitmap);
                            }

                            // The new highlight is drawn by rebinding every tile.
                            selectedPosition = getAdapterPosition();
                            notifyDataSetChanged();
                        } else {
                            // Either way the chooser replaces new_face_content on the back stack,
                            // and onResume refreshes the strip on return.
                            ChooseImageFragment fragment = (ChooseImageFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_choose_image);

                            if (fragment == null) {
                                fragment = new ChooseImageFragment();

                                supportFragmentManager.beginTransaction()
                                        .replace(R.id.new_face_content, fragment)
                                        .addToBackStack(null)
                                        .commit();
                            } else {
                                supportFragmentManager.beginTransaction()
                                        .replace(R.id.new_face_content, fragment)
                                        .addToBackStack(null)
                                        .commit();
                            }
                        }
                    }
                });

                imageViewDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getAdapterPosition() != 0) {
                            File file = new File(imageFaces.get(getAdapterPosition() - 1).filePath);

                            // The tile is removed only if the file was actually deleted; otherwise
                            // the strip stays as it was.
                            if (file.delete()) {
                                removeAt(getAdapterPosition());
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * One strip entry: the decoded image and its file path, which is empty for bundled images.
     */
    private class DataBitmap {
        public Bitmap bitmap;
        public String filePath;

        public DataBitmap(Bitmap bitmap, String filePath) {
            this.bitmap = bitmap;
            this.filePath = filePath;
        }
    }

    /**
     * Shows one page per bitmap in the list it is given, which is the fragment's bitmapFaceList
     * itself.
     */
    private class AdapterViewPagerFace extends PagerAdapter {
        private LayoutInflater layoutInflater;
        private ArrayList<Bitmap> bitmapFaceList;

        public AdapterViewPagerFace(ArrayList<Bitmap> bitmapFaceList) {
            this.bitmapFaceList = bitmapFaceList;
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return bitmapFaceList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The casts here and in destroyItem need item_newface's root to be a LinearLayout.
            return view == ((LinearLayout) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = layoutInflater.inflate(R.layout.item_newface, container, false);

            ImageView imageItemFace = view.findViewById(R.id.imageItemFace);

            imageItemFace.setImageBitmap(bitmapFaceList.get(position));

            // Each page is added at index 0 of the container, and the inflated root is returned as
            // its key object.
            container.addView(view, 0);

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((LinearLayout) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting every page as changed makes notifyDataSetChanged destroy and recreate all
            // pages, which is how a replaced face appears.
            return POSITION_NONE;
        }
    }
}

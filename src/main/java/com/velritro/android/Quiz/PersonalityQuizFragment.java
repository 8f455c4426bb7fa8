/*
 * Shows one question of a clip's quiz and records which of its two answers the user picks before
 * moving to the answer list. The clip's arguments, including face images and clip identifiers, are
 * read first. The clip name then opens that clip's SQLite database, which supplies the question,
 * the answer labels and the text colour. Logo and button images come from the clip's downloaded
 * image folder. The chosen answer lives in `gender`, which the radio listener updates. Next writes
 * it into this fragment's own arguments bundle and shows the list fragment in `new_face_content`
 * on the back stack.
 */
package com.velritro.android.Quiz;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.velritro.android.R;
import com.velritro.android.SQLite.SQLiteClipDB;

import java.io.File;
import java.util.ArrayList;

public class PersonalityQuizFragment extends Fragment {
    /**
     * Answer text of the last form row, split on "|". The radio listener reads it later to map the
     * checked button to an answer, and it stays null when the form has no rows.
     */
    private String[] splited;
    private View view;

    private RadioGroup radioGroupPq;
    private RadioButton radioButtonM, radioButtonFM;
    private FragmentManager supportFragmentManager;
    private String ClipName, ClipType;
    private int ClipID;
    private Bitmap bitmapFace1, bitmapFace2;
    private String clipFileName;
    private SQLiteClipDB db;
    /**
     * Answer passed on under the "gender" key. It defaults to the first answer of the form, so
     * pressing next without touching the radio group still sends a value. It stays empty when the
     * form has no rows.
     */
    private String gender = "";

    private static final String ROOT_LOCATION = "VelriTro Downloads";
    private static final String ROOT_LOCATION_Preview = "VelriTro Preview";
    private String fileName;

    private String mStorageDir;
    private ImageView imageViewLogo, imageViewQuestion, imageViewNext, imageViewBack;
    private TextView textViewSex;

    private void findViewById() {
        imageViewLogo = view.findViewById(R.id.imageViewLogo);
        imageViewQuestion = view.findViewById(R.id.imageViewQuestion);
        textViewSex = view.findViewById(R.id.textViewSex);
        radioGroupPq = view.findViewById(R.id.radioGroupPq);
        radioButtonM = view.findViewById(R.id.radioButtonM);
        radioButtonFM = view.findViewById(R.id.radioButtonFM);
        imageViewNext = view.findViewById(R.id.imageViewNext);
        imageViewBack = view.findViewById(R.id.imageViewBack);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_personality_quiz, container, false);
        findViewById();
        supportFragmentManager = getActivity().getSupportFragmentManager();

        // Argument keys set by whoever opened this screen; a missing face array leaves its bitmap
        // null.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            byte[] byteArray1 = bundle.getByteArray("Actor1");
            byte[] byteArray2 = bundle.getByteArray("Actor2");
            if (byteArray1 != null) {
                bitmapFace1 = BitmapFactory.decodeByteArray(byteArray1, 0, byteArray1.length);
            }
            if (byteArray2 != null) {
                bitmapFace2 = BitmapFactory.decodeByteArray(byteArray2, 0, byteArray2.length);
            }
            clipFileName = bundle.getString("clipFileName");
            ClipID = bundle.getInt("ClipID", 0);
            ClipName = bundle.getString("ClipName");
            ClipType = bundle.getString("ClipType");
        }


        // One database per clip, named by the clip's file name; with no arguments that name is
        // null.
        db = new SQLiteClipDB(getActivity(), clipFileName);
        ArrayList<Bundle> formRows = db.GetQuizForm();
        if (!formRows.isEmpty()) {
            // Every row writes to the same three views, so with several rows the last row's
            // question, answers and colour are what remain on screen.
            for (Bundle row : formRows) {
                String question = row.getString("Question");
                String answer = row.getString("Answer");
                String color = row.getString("Color");
                // The pattern "[|]" is a character class matching a literal pipe. For example
                // "A|B" gives ["A", "B"] and `gender` becomes "A".
                splited = answer.split("[|]");
                gender = splited[0];
                textViewSex.setText(question);
                // With a single answer the buttons keep their layout labels, and only the first
                // answer can be sent.
                if (splited.length >= 2) {
                    radioButtonM.setText(" " + splited[0]);
                    radioButtonFM.setText(" " + splited[1]);
                }
                // `Color.parseColor` takes forms such as "#RRGGBB" and throws
                // `IllegalArgumentException` for strings it does not recognise.
                textViewSex.setTextColor(Color.parseColor(color));
                radioButtonM.setTextColor(Color.parseColor(color));
                radioButtonFM.setTextColor(Color.parseColor(color));

            }
        }

        radioGroupPq.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int radioButtonID = group.getCheckedRadioButtonId();
                // With no form row, or one answer only, the gender the form gave stays.
                if (radioButtonID == R.id.radioButtonM && splited != null) {
                    gender = splited[0];
                } else if (radioButtonID == R.id.radioButtonFM && splited != null && splited.length >= 2) {
                    gender = splited[1];
                }
            }
        });

        mStorageDir = Environment.getExternalStorageDirectory() + "/Android/data/"
                + getActivity().getPackageName() + "/Files";
        // Per-clip image folder under the app's external files area, for example
        // `.../Files/VelriTro Downloads/<clipFileName>/image`.
        String sWorkDir = mStorageDir + "/" + ROOT_LOCATION + "/" + clipFileName + "/image";
        Log.d("Files", "Path: " + sWorkDir);
        File f = new File(sWorkDir);
        if (f.exists()) {
            File file[] = f.listFiles();
            // Only four fixed file names are used; other files are ignored, and a missing one
            // leaves that view with its layout image.
            if (file.length > 0) {
                for (int i = 0; i < file.length; i++) {
                    if (file[i].getName().equals("Logo.png")) {
                        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                        Bitmap bitmap = BitmapFactory.decodeFile(file[i].getAbsolutePath(), bmOptions);
                        imageViewLogo.setImageBitmap(bitmap);
                    } else if (file[i].getName().equals("InfoQuestion.png")) {
                        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                        Bitmap bitmap = BitmapFactory.decodeFile(file[i].getAbsolutePath(), bmOptions);
                        imageViewQuestion.setImageBitmap(bitmap);
                    } else if (file[i].getName().equals("InfoNext.png")) {
                        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                        Bitmap bitmap = BitmapFactory.decodeFile(file[i].getAbsolutePath(), bmOptions);
                        imageViewNext.setImageBitmap(bitmap);
                    } else if (file[i].getName().equals("InfoBack.png")) {
                        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                        Bitmap bitmap = BitmapFactory.decodeFile(file[i].getAbsolutePath(), bmOptions);
                        imageViewBack.setImageBitmap(bitmap);
                    }
                }
            }
        }
        imageViewNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reuses a list fragment already registered under that id if the activity has one,
                // otherwise builds a new one.
                PersonalityQuizListFragment frm = (PersonalityQuizListFragment) getActivity().
                        getSupportFragmentManager().findFragmentById(R.id.fragment_peronality_quiz_list);

                // The same arguments bundle is changed in place, so the list fragment receives
                // every key this screen got plus "gender".
                Bundle arguments = PersonalityQuizFragment.this.getArguments();
                arguments.putString("gender", gender);

                // Both branches replace the container and add to the back stack, so back from the
                // list returns to this question.
                if (frm == null) {
                    frm = new PersonalityQuizListFragment();
                    frm.setArguments(arguments);
                    supportFragmentManager
                            .beginTransaction()
                            .replace(R.id.new_face_content, frm).addToBackStack(null)
                            .commit();
                } else {
                    supportFragmentManager
                            .beginTransaction()
                            .replace(R.id.new_face_content, frm)
                            .addToBackStack(null)
                            .commit();
                }
            }
        });

        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With one back-stack entry left the whole activity is closed instead of popping
                // the entry.
                if (getFragmentManager().getBackStackEntryCount() == 1) {
                    getActivity().finish();
                } else {
                    getFragmentManager().popBackStack();
                }
            }
        });
        return view;
    }
}

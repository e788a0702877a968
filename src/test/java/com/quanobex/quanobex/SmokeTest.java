package com.quanobex.quanobex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SmokeTest {
    static void shot(android.app.Activity a, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View root = a.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        new File("target/screenshots").mkdirs();
        try (FileOutputStream os = new FileOutputStream("target/screenshots/" + name + ".png")) { bmp.compress(Bitmap.CompressFormat.PNG, 100, os); }
    }

    static Profile p(String id, String f, String l, String sex) {
        Profile p = new Profile(); p.setId(id); p.setFirstName(f); p.setLastName(l); p.setSex(sex); p.setState("Lagos"); p.setHips(100); p.setCmUnit(true); return p;
    }

    @Test
    public void start() throws Exception {
        TinyDB db = new TinyDB(RuntimeEnvironment.getApplication());
        ArrayList<Profile> list = new ArrayList<>();
        list.add(p("2", "Zoe", "Ade", "Female")); list.add(p("1", "Ann", "Lee", "Male"));
        db.putListProfile("PROFILE_ARRAY", list);
        ProfileActivity a = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        shot(a, "list");
        RecyclerView rv = a.findViewById(R.id.profile_list_recyclerview);
        assertEquals(2, rv.getAdapter().getItemCount());
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        ProfileDetailActivity d = Robolectric.buildActivity(ProfileDetailActivity.class, next).setup().get();
        shot(d, "details");
        d.findViewById(R.id.edit_button).performClick();
        next = shadowOf(d).getNextStartedActivity();
        MeasurementActivity m = Robolectric.buildActivity(MeasurementActivity.class, next).setup().get();
        shot(m, "measure");
    }
}

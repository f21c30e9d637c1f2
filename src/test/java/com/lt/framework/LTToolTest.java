/*
 * Tests LTTool's permission helpers, its missing-permission dialog and its URL query builder
 * against a resumed LTOfficialUnityPlayerActivity, with only INTERNET granted. Permission requests
 * reach the system through that activity. The test calls onRequestPermissionsResult by hand to
 * deliver the answers.
 */
package com.lt.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LTToolTest {

    private LTOfficialUnityPlayerActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(LTOfficialUnityPlayerActivity.class).setup().get();
        // Robolectric grants nothing unless told to, so from here INTERNET is granted and CAMERA
        // is not.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET);
    }

    @Test
    public void hasPermissionChecksEveryPermission() {
        assertTrue(LTTool.hasPermission(Manifest.permission.INTERNET));
        assertFalse(LTTool.hasPermission(Manifest.permission.CAMERA));
        // An empty array has nothing missing, so it counts as granted.
        assertTrue(LTTool.hasPermission(new String[0]));
        // One missing permission is enough to fail the whole array.
        assertFalse(LTTool.hasPermission(new String[]{Manifest.permission.INTERNET, Manifest.permission.CAMERA}));
    }

    @Test
    public void requestedPermissionsReportTheUsersAnswerOnce() {
        List<String> answers = new ArrayList<>();
        LTTool.registerPermissionRequestComplete(Manifest.permission.INTERNET, granted -> answers.add("internet " + granted));
        LTTool.registerPermissionRequestComplete(Manifest.permission.CAMERA, granted -> answers.add("camera " + granted));
        LTTool.requestDynamicPermission(new String[]{Manifest.permission.INTERNET, Manifest.permission.CAMERA});
        // INTERNET is already granted, so its listener is answered at once and only CAMERA is
        // asked of the system.
        assertEquals(List.of("internet true"), answers);
        assertEquals(List.of(Manifest.permission.CAMERA),
                List.of(shadowOf(activity).getLastRequestedPermission().requestedPermissions));

        // 1334 is the request code passed back to the activity. The first answer, denied, is
        // delivered; the later granted one is ignored, so each listener hears only once.
        activity.onRequestPermissionsResult(1334, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        activity.onRequestPermissionsResult(1334, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(List.of("internet true", "camera false"), answers);
        LTTool.unRegisterPermissionRequestComplete(Manifest.permission.INTERNET);
        LTTool.unRegisterPermissionRequestComplete(Manifest.permission.CAMERA);
    }

    @Test
    public void missingPermissionDialogCancelsOrOpensSettings() {
        List<String> chosen = new ArrayList<>();
        ArrayList<String> missing = new ArrayList<>(List.of(Manifest.permission.CAMERA));
        LTTool.OnYesListener yes = dialog -> chosen.add("yes");
        LTTool.OnNoListener no = (dialog, notGranted) -> chosen.add("no " + notGranted);

        // Null title, message and button texts still produce a dialog. Its negative button reports
        // the permissions still missing and opens nothing.
        LTTool.showMissingPermissionDialog(null, null, null, null, missing, yes, no);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs anything the click posted to the main looper before checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("no [" + Manifest.permission.CAMERA + "]"), chosen);
        assertNull(shadowOf(activity).getNextStartedActivity());

        LTTool.showMissingPermissionDialog("Help", "Camera is needed", "Cancel", "Settings", missing, yes, no);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The given texts are used, and the fourth argument labels the positive button.
        assertEquals("Settings", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("no [" + Manifest.permission.CAMERA + "]", "yes"), chosen);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        // The positive button calls yes and opens this app's details page in system settings.
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:com.lt.mergego.google", settings.getDataString());
    }

    @Test
    public void urlParamStringIsSortedAndEncodedOnRequest() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("b", "x y");
        params.put("a", "1");
        // With both flags true, keys come out sorted and values form-encoded, so a space becomes
        // +.
        assertEquals("a=1&b=x+y", LTTool.createURLParamString(params, true, true));
        // With both flags false, keys keep insertion order and values stay raw.
        assertEquals("b=x y&a=1", LTTool.createURLParamString(params, false, false));
        // An empty map gives an empty string, with no stray &.
        assertEquals("", LTTool.createURLParamString(new LinkedHashMap<>(), true, true));
    }
}

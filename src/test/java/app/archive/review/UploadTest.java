/*
 * Exercises the archive upload form end to end. The @Before step writes a game save into app data
 * and external storage, and open() starts the game and opens the form over a seeded gallery.
 * fill() types the fields and can also pick a category and two photos. Submitting either shows a
 * validation toast or packs and shares an archive, which uploaded() and entries() read back from
 * the server. Save mode packs configured paths, while module mode zips files the player picked;
 * both are checked by the zip's entry names and contents. One test drives UploadTask alone to
 * check that no progress arrives after an error.
 */
package app.archive.review;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.text.InputType;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.provider.MediaStore;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ralrivia.tool.bean.community.PhotoBean;

import app.config2.ConfigManager;
import app.dialog.ArchiveSummaryDialog;
import app.dialog.ExitDialog;
import app.floating.FloatingButtonTest;
import app.upload.qiniu.UploadCallback;
import app.upload.qiniu.UploadTask;
import app.ui.page.archive.filepick.FileListView;
import app.ui.page.PhotoPickerTest;

import host.Gallery;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import support.Archives;
import support.ToolTestBase;
import support.Views;
import ui.widget.SearchEditText;

public class UploadTest extends ToolTestBase {
    /**
     * This is the game's external files folder, relative to the external storage root. Zip entries
     * name it with an sdcard/ prefix.
     */
    private static final String FILES = "Android/data/com.synozo.world/files/";

    /**
     * Set only by open(); the game activity hosts both the form and the photo picker.
     */
    private Activity game;
    private ExitDialog dialog;
    private ArchiveUploadPage form;

    /**
     * Creates missing parent folders first, so deep save paths need no extra setup.
     */
    private static void write(File file, String content) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    private void open() throws Exception {
        // The gallery provider, its photos and the media permission must all be in place before
        // the form opens, because the picker reads them.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        PhotoPickerTest.fillGallery();
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        game = FloatingButtonTest.startGame();
        form = PhotoPickerTest.openUploadForm(game);
        // This is the form's host dialog; uploaded() treats its closing as the sign of success.
        dialog = (ExitDialog) ShadowDialog.getLatestDialog();
    }

    private void fill(String title, String description, boolean category, boolean photos) {
        // Inputs are taken in layout order: index 0 is the title, index 1 the description.
        SearchEditText[] inputs = Views.all(form, SearchEditText.class).toArray(new SearchEditText[0]);
        inputs[0].setText(title);
        inputs[1].setText(description);
        // Category and photos can be left out, so submitChecksEachField can reach each validation
        // step in turn.
        if (category) {
            Views.text(form, "通关").performClick();
        }
        if (photos) {
            Views.openClickWindow();
            Activity picker = PhotoPickerTest.openPicker(game, form);
            // Photos 1 and 2 are picked, matching the two watermark pictures that uploaded()
            // expects.
            PhotoPickerTest.tapPhoto(picker, 1);
            PhotoPickerTest.tapPhoto(picker, 2);
            Views.text(picker.getWindow().getDecorView(), "确定").performClick();
            idle();
        }
    }

    private JSONObject uploaded() {
        // Success means the dialog has closed and exactly one archive is stored. The checks below
        // fix what every upload carries: draft status, uploader u5, the picked category and two
        // pictures.
        waitFor("the upload", () -> !dialog.isShowing() && server.archives().size() == 1);
        JSONObject archive = server.archives().get(0);
        assertEquals("draft", archive.getString("status"));
        assertEquals("u5", archive.getString("creatorId"));
        assertEquals("通关", archive.getJSONArray("categorys").getJSONObject(0).getString("categoryName"));
        assertEquals(2, archive.getJSONArray("staticArchiveWatermarkPics").size());
        return archive;
    }

    private Map<String, String> entries(JSONObject archive) throws Exception {
        String url = archive.getString("staticArchiveFile");
        // The 7 characters of /files/ are skipped, leaving the key the server stores the file
        // under; for example, .../files/abc.zip yields abc.zip.
        return Archives.entries(server.file(url.substring(url.indexOf("/files/") + 7)));
    }

    /**
     * Seeds a save in app data, plus a save, a cache file under Saves and a mod file in external
     * storage. The tests can then check which paths are packed and which are excluded.
     */
    @Before
    public void gameHasASave() throws Exception {
        write(new File(app.getDataDir(), "shared_prefs/game_save.xml"), "<map>level 9</map>");
        write(new File(Environment.getExternalStorageDirectory(), FILES + "Saves/slot1.sav"), "level=9");
        write(new File(Environment.getExternalStorageDirectory(), FILES + "Saves/cache/tmp.bin"), "cache");
        write(new File(Environment.getExternalStorageDirectory(), FILES + "Mods/big.mod"), "mod");
    }

    @Test
    public void saveModePacksTheConfiguredFilesAndSharesThem() throws Exception {
        open();
        fill("我的九级存档", "九级了", true, true);
        Views.text(form, "提交").performClick();

        JSONObject archive = uploaded();
        assertEquals("我的九级存档", archive.getString("archiveName"));
        Map<String, String> entries = entries(archive);
        // Files from the app data folder appear under data/data plus the package, and external
        // files appear under sdcard/.
        assertEquals("<map>level 9</map>", entries.get("data/data/com.synozo.world/shared_prefs/game_save.xml"));
        assertEquals("level=9", entries.get("sdcard/" + FILES + "Saves/slot1.sav"));
        // The cache subfolder is excluded even though it sits inside the included Saves folder.
        // The default preferences file is excluded too, and Mods is not included in save mode.
        assertFalse("excluded in storage", entries.containsKey("sdcard/" + FILES + "Saves/cache/tmp.bin"));
        assertFalse("excluded in data", entries.keySet().stream().anyMatch(e -> e.endsWith("com.synozo.world_preferences.xml")));
        assertFalse("not included", entries.keySet().stream().anyMatch(e -> e.contains("Mods")));
        assertEquals("上传成功~", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSaveThatCannotBeWrittenOutFailsThePacking() throws Exception {
        open();
        fill("我的九级存档", "九级了", true, true);
        // A plain file named archive is written into filesDir where the packer writes its output,
        // so packing fails and nothing reaches the server.
        write(new File(app.getFilesDir(), "archive"), "not a folder");
        Views.text(form, "提交").performClick();

        waitFor("the packing failure", () -> ShadowToast.showedToast("打包存档失败~"));
        assertTrue(server.archives().isEmpty());
    }

    /**
     * Picks every module file, with the given one gone before the pick is confirmed with a double
     * tap, and fills the form.
     */
    private void pickAllModuleFilesAndFill(File gone) throws Exception {
        // Setting archiveUploadType to 2 switches the form to module mode, where the player picks
        // files instead of using configured paths.
        configure("archiveUploadType", 2);
        open();
        Views.openClickWindow();
        Views.text(form, "选择文件").performClick();
        idle();
        ArchiveSummaryDialog files = (ArchiveSummaryDialog) ShadowDialog.getLatestDialog();
        // Waits until the list has loaded all three entries, so that select-all covers every one.
        waitFor("the file list", () -> Views.all(files.contentView, FileListView.class).get(0).getBeans().size() == 3);
        Views.text(files.contentView, "全选").performClick();
        // The file is deleted after select-all but before the confirm. A file that exists makes a
        // picked entry vanish; one that never existed leaves the pick intact.
        gone.delete();
        Views.text(files.contentView, "确认提交").performClick();
        Views.text(files.contentView, "确认提交").performClick();
        // The file dialog closes once the zip has been built.
        waitFor("the zip", () -> !files.isShowing());
        fill("全部模组", "两个文件", true, true);
        Views.text(form, "提交").performClick();
    }

    @Test
    public void moduleModeRefusesAZipThatMissesAPickedFile() throws Exception {
        // Removing slot1.sav after the pick leaves the zip short, so submit is refused with the
        // choose-files toast and nothing is shared.
        pickAllModuleFilesAndFill(new File(Environment.getExternalStorageDirectory(), FILES + "Saves/slot1.sav"));
        assertEquals("请选择模组文件~", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void moduleModeZipsThePickedFilesAndSharesThem() throws Exception {
        // This cache path was never created, so no picked file goes missing.
        pickAllModuleFilesAndFill(new File(app.getCacheDir(), "none"));

        JSONObject archive = uploaded();
        // singletonType 2 records module mode. The zip holds both the save and the mod, even
        // though save mode leaves Mods out.
        assertEquals(2, archive.getIntValue("singletonType"));
        Map<String, String> entries = entries(archive);
        assertEquals("mod", entries.get("sdcard/" + FILES + "Mods/big.mod"));
        assertEquals("level=9", entries.get("sdcard/" + FILES + "Saves/slot1.sav"));
    }

    @Test
    public void theExampleLinkShowsTheModuleExamples() throws Exception {
        JSONObject example = new JSONObject();
        // The ?module suffix tells this example apart, so the checks below prove the form uses the
        // fetched config.
        example.put("imageStaticUrl", server.base() + "files/example.png?module");
        server.config().put("staticModuleExampleImg", List.of(example));
        // The config is refetched and awaited, so the form reads the new example list when it
        // opens.
        ConfigManager.getInstance().fetchConfig();
        waitFor("the module examples", () -> ConfigManager.getInstance().getConfig().getExampleImg() != null
                && ConfigManager.getInstance().getConfig().getExampleImg().get(0).filePath.endsWith("?module"));
        open();

        TextView info = Views.all(form, TextView.class).stream().filter(t -> t.getText().toString().endsWith("点击查看示例")).findFirst().get();
        Spanned text = (Spanned) info.getText();
        // The hint ending in the view-example text carries a ClickableSpan. Clicking it starts an
        // activity with the examples in its data extra.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(info);
        Bundle extras = shadowOf(game).getNextStartedActivity().getExtras();
        // The class loader must be set before reading the Parcelable list, or unparcelling
        // PhotoBean fails.
        extras.setClassLoader(PhotoBean.class.getClassLoader());
        assertTrue(extras.<PhotoBean>getParcelableArrayList("data").get(0).filePath.endsWith("?module"));
        // Masking with TYPE_MASK_CLASS ignores flags such as multi-line and checks only that the
        // description takes text.
        assertTrue("the description takes text", (Views.all(form, SearchEditText.class).get(1).getInputType() & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT);
    }

    @Test
    public void aFailedUploadReportsNoProgressAfterItsError() throws Exception {
        // UploadTask runs on its own here, without open(), so the form fields are not used.
        Activity game = FloatingButtonTest.startGame();
        File photo = new File(app.getCacheDir(), "photo.png");
        // An empty file triggers the zero-length refusal before any bytes are sent.
        write(photo, "");
        List<String> events = new ArrayList<>();
        UploadTask<List<String>> task = new UploadTask<>();
        task.setContext(game);
        task.addFile(photo.getPath());
        task.setCallback(new UploadCallback<List<String>>() {
            @Override
            public void onBytesProgress(long totalBytes, long uploadedBytes) {
                events.add("progress " + uploadedBytes);
            }

            @Override
            public void onError(String msg) {
                events.add(msg);
            }
        });
        task.start();
        waitFor("the refusal", () -> events.contains("上传失败,文件长度为0"));
        // Ten more seconds of main-looper time must add no events, so nothing may report progress
        // after the error.
        int heard = events.size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(heard, events.size());
    }

    @Test
    public void submitChecksEachField() throws Exception {
        open();
        // Each case makes the fields before the one under test valid, so exactly one rule fails.
        // The cases are an empty title, a title under four characters ("abc" has 3), a blank
        // description and no category.
        String[][] cases = {{"", "d", "请填写存档名称~"}, {"abc", "d", "存档名称请输入至少4个字~"}, {"abcd", " ", "请填写存档描述~"},
                {"abcd", "d", "请选择分类~"}};
        for (String[] c : cases) {
            fill(c[0], c[1], false, false);
            Views.text(form, "提交").performClick();
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        // With valid text and a category chosen, only the missing photos remain to be refused.
        fill("abcd", "d", true, false);
        Views.text(form, "提交").performClick();
        assertEquals("请上传图片~", ShadowToast.getTextOfLatestToast());
        // None of the refused submits may have reached the server.
        assertTrue(server.archives().isEmpty());
    }
}

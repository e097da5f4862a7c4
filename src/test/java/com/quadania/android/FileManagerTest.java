/*
 * Robolectric tests of FileManager's static asset helpers, each run after PlayerActivity is set up
 * so that FileManager has a context. The tests check that a text asset comes back as a JSON array
 * of its lines, and that a texture comes back as two sizes plus a GL id, or as the id alone. They
 * also check that deleting a texture reaches GLES20 through a recording shadow, and that a file
 * descriptor is served from a copy of the asset in the cache folder.
 */
package com.quadania.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.AssetFileDescriptor;
import android.opengl.GLES20;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {
	@Before
	public void launch(){
		Robolectric.buildActivity(PlayerActivity.class).setup();
	}

	@Test
	public void textAssetGivesItsLinesAsJsonArray(){
		// A path carrying an APK prefix up to "assets/" still resolves to hello.txt, and a missing
		// file gives an empty array instead of failing.
		assertEquals("[\"first line\",\"second line\"]",
				FileManager.GetTextFromStreamingAssets("/data/app/base.apk!/assets/hello.txt"));
		assertEquals("[]", FileManager.GetTextFromStreamingAssets("missing.txt"));
	}

	@Test
	public void textureGivesSizeAndGlIdOrIdAloneWhenUnreadable() throws Exception{
		String loaded = FileManager.GetTexturePointer("icon.png");
		// A readable image gives "4 2 " and then a positive id; an unreadable one still gives a
		// positive id, with no sizes.
		assertTrue(loaded, loaded.matches("4 2 [1-9][0-9]*"));
		String missing = FileManager.GetTexturePointer("missing.png");
		assertTrue(missing, missing.matches("[1-9][0-9]*"));
	}

	/** Records the texture names handed to glDeleteTextures. */
	@Implements(GLES20.class)
	public static class DeletedTextures{
		/**
		 * Static because Robolectric calls the shadow method statically; the list keeps every name
		 * recorded so far.
		 */
		static List<Integer> names = new ArrayList<Integer>();

		@Implementation
		protected static void glDeleteTextures(int n, int[] textures, int offset){
			// Copies the n names that start at offset, the same slice of the array that
			// glDeleteTextures reads.
			for (int i = 0; i < n; i++)
				names.add(textures[offset + i]);
		}
	}

	@Test
	@Config(shadows = DeletedTextures.class)
	public void deleteTextureDeletesThatGlName(){
		FileManager.DeleteTexture(12);
		assertEquals(Arrays.asList(12), DeletedTextures.names);
	}

	@Test
	public void fileDescriptorReadsACopyInTheCacheFolder() throws Exception{
		byte[] asset;
		try (InputStream in = FileManager.GetInstance().GetInputStream("beep.wav")){
			asset = in.readAllBytes();
		}
		try (AssetFileDescriptor descriptor = FileManager.GetInstance().GetFileDescriptor("beep.wav");
				FileInputStream copy = new FileInputStream(descriptor.getFileDescriptor())){
			assertArrayEquals(asset, copy.readAllBytes());
		}
		// The descriptor points at a copy written to the cache folder under the asset's own name,
		// not at the packed asset.
		assertTrue(new File(FileManager.GetInstance()._context.getCacheDir(), "beep.wav").exists());
	}
}

package com.lorvifen.homework.activity;

/** The user's own photo: the picture screen, returning COMPRESSED_PATH (FROM_WHERE 4). */
public class ProcessUserPhotoActivity extends ProcessPictureActivity {
}

package com.lorvifen.homework.activity;

/** Multi-part shots: the picture screen, returning COMPRESSED_PATH (FROM_WHERE 2). */
public class ProcessPictrueMultiPartActivity extends ProcessPictureActivity {
}

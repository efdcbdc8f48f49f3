package com.norteren.goddess.download;

parcelable DownloadItem;

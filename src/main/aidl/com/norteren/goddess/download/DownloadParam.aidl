package com.norteren.goddess.download;

parcelable DownloadParam;

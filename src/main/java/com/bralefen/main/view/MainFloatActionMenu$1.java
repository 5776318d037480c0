package com.bralefen.main.view;

/*
 * Reuses AndroidViewModelFactory unchanged, so the view models it creates receive the given
 * Application.
 */
package com.bralefen.bossclub

import android.app.Application
import androidx.lifecycle.ViewModelProvider

class SharedBossClubViewModelFactory(app: Application) :
    ViewModelProvider.AndroidViewModelFactory(app)

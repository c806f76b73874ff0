package com.dx.show.app.viewmodel

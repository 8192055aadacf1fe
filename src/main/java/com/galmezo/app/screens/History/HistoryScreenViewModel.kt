/*
 * Loads the user's history page by page from the repository and appends each page to the list held
 * in a single UI state flow. getHistory fetches the page number stored in state and then advances
 * it. An empty page marks the end, after which later calls return at once until resetHistory
 * brings back page 1. A failed request clears the loading flag without moving the page, so the
 * next call retries the same page.
 */
package com.galmezo.app.screens.History

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.Companion.APPLICATION_KEY
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.galmezo.app.Model.history.History
import com.galmezo.app.MyApp
import com.galmezo.app.data.APiRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class HistoryScreenViewModel(private val aPiRepository: APiRepository) : ViewModel() {

    val _uiState = MutableStateFlow(HistoryUiState())
    val uiState = _uiState.asStateFlow()

    data class HistoryUiState(
        val history : List<History> = emptyList(),
        val page : Int = 1,
        val isLoading : Boolean = false,
        val noMoreLoading : Boolean = false
    )

    /**
     * Every field is set back to its default, which also lifts the end-of-history block.
     */
    fun resetHistory(){
        _uiState.value = _uiState.value.copy(
            history = emptyList(),
            page = 1,
            isLoading = false,
            noMoreLoading = false
        )
    }

    fun getHistory(){
        if(_uiState.value.noMoreLoading) return
        if(_uiState.value.isLoading) return
        viewModelScope.launch {
            try {
                _uiState.value = _uiState.value.copy(
                    isLoading = true
                )
                // Read after isLoading is set, this is the page the response belongs to; for
                // example, page 1 is fetched and the state then moves to 2.
                val page = _uiState.value.page
                val getMoreHistory = aPiRepository.gettingHistory(page)

                // The page number is left unchanged here, because this page returned nothing.
                if (getMoreHistory.isEmpty()){
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        noMoreLoading = true
                    )
                    return@launch
                }

                // For example, 20 items held at page 2 plus 10 new ones gives 30 items and page 3.
                _uiState.value = _uiState.value.copy(
                    history = _uiState.value.history+getMoreHistory,
                    page = _uiState.value.page + 1,
                    isLoading = false
                )
                Log.d("HistoryScreen","getting history: $getMoreHistory")
            }catch (e : Exception){
                Log.e("HistoryScreen","Error getting History: ${e.message}")
                // The page is not advanced, so the next call asks for the same page again.
                _uiState.value = _uiState.value.copy(
                    isLoading = false
                )
            }
        }
    }


    companion object{
        val Factory : ViewModelProvider.Factory = viewModelFactory {
            initializer {
                val app = this[APPLICATION_KEY] as MyApp
                val aPiRepository = app.container.aPiRepository
                HistoryScreenViewModel(aPiRepository)
            }
        }
    }
}

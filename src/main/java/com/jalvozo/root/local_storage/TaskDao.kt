/*
 * Declares Room SQL over the task table; all methods but deleteSingleTask return an RxJava Single
 * or Completable that runs on subscribe.
 */
package com.jalvozo.root.local_storage

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import io.reactivex.Completable
import io.reactivex.Single

@Dao
interface TaskDao {

    /**
     * REPLACE means a task whose taskID already exists overwrites the stored row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAllTasks(tasks: List<Task>): Completable

    @Query("SELECT * FROM task")
    fun getAllTasks(): Single<List<Task>>

    @Query("SELECT * FROM task WHERE task_status= :taskStatus")
    fun findAllTasksWithStatus(taskStatus: String): Single<List<Task>>

    /**
     * Leaves every other column of the matching row unchanged.
     */
    @Query("UPDATE task SET task_status = :taskStatus, counter = :counter WHERE taskID = :taskID")
    fun changeTaskStatus(taskStatus: String, counter: Int, taskID: Int): Completable

    @Delete
    fun deleteSingleTask(task: Task)

    @Query("DELETE FROM task")
    fun deleteAllTasks(): Completable
}

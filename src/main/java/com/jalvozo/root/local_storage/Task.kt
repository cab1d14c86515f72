/*
 * Defines one row of the Room table named task, which TaskDao reads, inserts and updates.
 */
package com.jalvozo.root.local_storage

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class Task(
    @PrimaryKey(autoGenerate = true)
    val taskID: Int,
    @ColumnInfo(name = "task_title")
    var taskTitle: String,
    @ColumnInfo(name = "task_url")
    var taskUrl: String?,
    @ColumnInfo(name = "task_icon")
    var taskIcon: Int,
    @ColumnInfo(name = "task_status")
    var taskStatus: String?,
    @ColumnInfo(name = "counter")
    var counter: Int?
)
